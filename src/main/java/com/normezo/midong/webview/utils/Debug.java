package com.normezo.midong.webview.utils;

import com.normezo.watch.util.Log;

/**
 * The web view's log; fi writes whatever the log level.
 */
public final class Debug {
    private Debug() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void fi(String tag, String msg) {
        Log.f().d(tag, msg);
    }
}
