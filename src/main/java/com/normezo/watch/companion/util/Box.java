package com.normezo.watch.companion.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.normezo.watch.companion.CompanionApplication;

/**
 * The app's own small state, kept in its SharedPreferences ("Box").
 */
public class Box {
    private static final String KEY_LOGINED = "Logined";
    private static final String KEY_SHOW_EVEREST_HELP_DIALOG = "ShowEverestHelpDialog";
    private static final String KEY_SHOW_EVEREST_HELP_CARD = "ShowEverestHelpCard";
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

    /** Whether the watch help dialog opens by itself on the main screen; true until closed once. */
    public static boolean isShowEverestHelpDialog() {
        return prefs().getBoolean(KEY_SHOW_EVEREST_HELP_DIALOG, true);
    }

    public static void setShowEverestHelpDialog(boolean show) {
        prefs().edit().putBoolean(KEY_SHOW_EVEREST_HELP_DIALOG, show).apply();
    }

    /** Whether the main screen shows the watch help card; true by default. */
    public static boolean isShowEverestHelpCard() {
        return prefs().getBoolean(KEY_SHOW_EVEREST_HELP_CARD, true);
    }

    /** The map type the track maps show (GoogleMap.MAP_TYPE_*); 1 (normal) until one is chosen. */
    public static int getMapType() {
        return prefs().getInt(KEY_MAP_TYPE, 1);
    }
}
