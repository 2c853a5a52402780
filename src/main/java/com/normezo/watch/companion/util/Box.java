package com.normezo.watch.companion.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.normezo.watch.companion.CompanionApplication;

/**
 * The app's own small state, kept in its SharedPreferences ("Box").
 */
public class Box {
    private static final String KEY_LOGINED = "Logined";
    private static final String KEY_MAP_TYPE = "MapType";

    private static SharedPreferences prefs() {
        return CompanionApplication.getContext().getSharedPreferences("Box", Context.MODE_PRIVATE);
    }

    /** Whether the user has signed in and set the app up; false until putLogined(true). */
    public static boolean getLogined() {
        return prefs().getBoolean(KEY_LOGINED, false);
    }

    public static void putLogined(boolean logined) {
        prefs().edit().putBoolean(KEY_LOGINED, logined).apply();
    }

    /** The map type the track maps show (GoogleMap.MAP_TYPE_*); 1 (normal) until one is chosen. */
    public static int getMapType() {
        return prefs().getInt(KEY_MAP_TYPE, 1);
    }
}
