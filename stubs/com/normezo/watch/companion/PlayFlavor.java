package com.normezo.watch.companion;

import android.content.Context;

import com.normezo.watch.util.Log;

/**
 * Stand-in for the oversea (Google Play) flavor's hooks, which open Zendesk's support SDK and
 * check the account's mail and Strava link. That SDK is not to be had and this build is the
 * domestic flavor: the calls only log.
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

    /** The main screen sets up Zendesk when its views are ready. */
    public static void initZendesk(Context context) {
        Log.d("PlayFlavor", "No Zendesk in this build");
    }

    /** The oversea flavor asks a user whose mail is not verified to verify it. */
    public static void checkMailVerified(Context context) {
        Log.d("PlayFlavor", "No mail check in this build");
    }

    public static void dismissVerifyMailDialog() {
    }

    /** The oversea flavor renews the Strava link of a user who has a watch. */
    public static void checkStravaAuthStatus(Context context) {
        Log.d("PlayFlavor", "No Strava in this build");
    }
}
