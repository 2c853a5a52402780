package com.normezo.watch.ota.utils;

import com.normezo.watch.util.Log;

/**
 * The OTA code's log, written through the app's Log.
 */
public class HmdsLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
