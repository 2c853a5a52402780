package com.facebook;

import android.content.Context;

/**
 * Stands in for the Facebook SDK's FacebookSdk (the Facebook login is not rebuilt).
 */
public final class FacebookSdk {
    private FacebookSdk() {
    }

    /** The stand-in login needs no set-up. */
    public static void sdkInitialize(Context context) {
    }
}
