package com.normezo.watch.companion.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Broadcasts within the app only.
 */
public class Broadcaster {

    /** Sends an intent of action to the app's local receivers. */
    public static void sendLocalBroadcast(Context context, String action) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
    }
}
