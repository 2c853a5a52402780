package com.normezo.watch.companion;

import android.content.Context;

import com.normezo.watch.util.Log;

/**
 * Stand-in for the oversea (Google Play) flavor's hooks, which open Zendesk's support SDK. That
 * SDK is not to be had and this build is the domestic flavor: the call only logs.
 */
public class PlayFlavor {

    /** The oversea flavor's login screen; none in this build, which uses LoginActivity. */
    public static Class toLogin() {
        Log.w("PlayFlavor", "The oversea login is not in this build");
        return null;
    }

    public static void toZendeskSupport(Context context) {
        Log.w("PlayFlavor", "Zendesk support is not in this build");
    }
}
