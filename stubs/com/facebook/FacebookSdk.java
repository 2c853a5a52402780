package com.facebook;

import android.content.Context;

/**
 * Stands in for the Facebook SDK's FacebookSdk (the Facebook login and share are not rebuilt).
 */
public final class FacebookSdk {
    private static boolean initialized;

    private FacebookSdk() {
    }

    /** The stand-in login and share need no set-up; this only marks the SDK initialised. */
    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
