/*
 * Holds the HTTP GET method name as a string constant.
 */
package com.normezo.watch.companion.components.bluetoothproxyserver.constants;

public class Head {
    public final static String GET = "GET";
}
