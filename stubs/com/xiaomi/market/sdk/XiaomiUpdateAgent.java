package com.xiaomi.market.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.normezo.watch.util.Log;

/**
 * Stand-in for the Xiaomi app store update SDK (not to be had, and it would ask the store): update
 * answers the listener on the main thread with "no newer version" (1), or with the version that
 * setStandInUpdate offered (0).
 */
public class XiaomiUpdateAgent {
    private static XiaomiUpdateListener sListener;
    private static UpdateResponse sOffered;

    public static void setUpdateListener(XiaomiUpdateListener listener) {
        sListener = listener;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        Log.d("XiaomiUpdateAgent", "AutoPopup : " + autoPopup);
    }

    /** The version the store offers from now on; null for none. */
    public static void setStandInUpdate(UpdateResponse offered) {
        sOffered = offered;
    }

    public static void update(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                XiaomiUpdateListener listener = sListener;
                UpdateResponse offered = sOffered;
                if (listener != null) {
                    listener.onUpdateReturned(offered == null ? 1 : 0, offered == null ? new UpdateResponse() : offered);
                }
            }
        });
    }
}
