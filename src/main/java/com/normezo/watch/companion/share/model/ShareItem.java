/*
 * One share target's label and icon resources, type and enabled flag.
 */
package com.normezo.watch.companion.share.model;

public class ShareItem {
    public int nameResID;
    public int iconResID;
    public int type;
    public boolean enable = false;
}
