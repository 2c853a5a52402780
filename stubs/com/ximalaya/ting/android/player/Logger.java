package com.ximalaya.ting.android.player;

import com.normezo.watch.util.Log;

/**
 * Replacement for the audio player SDK's Logger (not served): the player's log lines go to the
 * app's log.
 */
public final class Logger {
    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
