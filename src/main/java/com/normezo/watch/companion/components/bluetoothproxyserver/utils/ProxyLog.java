package com.normezo.watch.companion.components.bluetoothproxyserver.utils;

import com.normezo.watch.util.Log;

/**
 * The Bluetooth HTTP proxy's log, under the app's log.
 */
public final class ProxyLog {
    private ProxyLog() {
    }

    public static void V(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void D(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void I(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void W(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void E(String tag, String msg) {
        Log.e(tag, msg);
    }
}
