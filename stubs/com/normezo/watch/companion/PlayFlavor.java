package com.normezo.watch.companion;

import android.content.Context;

import com.normezo.watch.util.Log;

/**
 * Stand-in for the oversea (Google Play) flavor's hooks, which open Zendesk's support SDK. That
 * SDK is not to be had and this build is the domestic flavor: the call only logs.
 */
public class PlayFlavor {

    public static void toZendeskSupport(Context context) {
        Log.w("PlayFlavor", "Zendesk support is not in this build");
    }
}
