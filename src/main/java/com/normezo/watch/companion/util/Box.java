package com.normezo.watch.companion.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.normezo.watch.companion.CompanionApplication;

/**
 * The app's own small state, kept in its SharedPreferences ("Box").
 */
public class Box {
    private static final String KEY_LOGINED = "Logined";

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
}
