/*
 * Static logging helpers that write one message under a transfer tag. Each writes to the Android
 * log at its own level only when Util.DEBUG_SERVER is set, and always passes the message to
 * SolidLogger.
 */
package com.normezo.watch.transport.httpsupport.translogutils;

import android.util.Log;

import clc.utils.debug.slog.SolidLogger;

public class TransLogs {

    public static void e(String str) {
        if (Util.DEBUG_SERVER) {
            Log.e(Util.TRANS_TAG, str);
        }
        SolidLogger.getInstance().with(Util.TRANS_TAG, str);
    }

    public static void i(String str) {
        if (Util.DEBUG_SERVER) {
            Log.i(Util.TRANS_TAG, str);
        }
        SolidLogger.getInstance().with(Util.TRANS_TAG, str);
    }

    /**
     * Same as i, but uses the TRANS_TAG_N tag for both outputs.
     */
    public static void ii(String str) {
        if (Util.DEBUG_SERVER) {
            Log.i(Util.TRANS_TAG_N, str);
        }
        SolidLogger.getInstance().with(Util.TRANS_TAG_N, str);
    }

    public static void d(String str) {
        if (Util.DEBUG_SERVER) {
            Log.d(Util.TRANS_TAG, str);
        }
        SolidLogger.getInstance().with(Util.TRANS_TAG, str);
    }

}
