package com.normezo.watch.datatrans;

import android.os.Bundle;

/**
 * One message for the watch as DataPackingManager packs it: where it goes (an action, or the
 * target package for data sends) and the extras it carries, if any.
 */
public class CMyTransObj {
    public String mUrl;
    public Bundle mBundle;
}
