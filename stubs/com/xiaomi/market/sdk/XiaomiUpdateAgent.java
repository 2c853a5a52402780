package com.xiaomi.market.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.normezo.watch.util.Log;

/**
 * Stand-in for the Xiaomi app store update SDK (not to be had, and it would ask the store): update
 * answers the listener on the main thread with "no newer version" (1).
 */
public class XiaomiUpdateAgent {
    private static XiaomiUpdateListener sListener;

    public static void setUpdateListener(XiaomiUpdateListener listener) {
        sListener = listener;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        Log.d("XiaomiUpdateAgent", "AutoPopup : " + autoPopup);
    }

    public static void update(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                XiaomiUpdateListener listener = sListener;
                if (listener != null) {
                    listener.onUpdateReturned(1, new UpdateResponse());
                }
            }
        });
    }
}
