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
    private static final String KEY_USER_INFO = "UserInfo";
    private static final String KEY_DISTANCE_UNIT = "DistanceUnit";
    private static final String KEY_RUNNING_STAT = "RunningStat";

    private final SharedPreferences mPrefs;

    private Box(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    /** A box of its own, kept in the SharedPreferences named name. */
    public static Box getBox(Context context, String name) {
        return new Box(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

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

    /** The user's profile as JSON (UserInfo), null when none is stored. */
    public static String getUserInfo() {
        return prefs().getString(KEY_USER_INFO, null);
    }

    /** Stores the user's profile as JSON; null removes it. */
    public static void putUserInfo(String json) {
        prefs().edit().putString(KEY_USER_INFO, json).apply();
    }

    /** The running totals (SportStatistics) as JSON, null when none is stored. */
    public static String getRunningStat() {
        return prefs().getString(KEY_RUNNING_STAT, null);
    }

    public static void putRunningStat(String json) {
        prefs().edit().putString(KEY_RUNNING_STAT, json).apply();
    }

    /** The distance unit shown: 0 kilometres (the default), 1 miles. */
    public static int getDistanceUnit() {
        return prefs().getInt(KEY_DISTANCE_UNIT, 0);
    }

    /** The string under key in this box, null when there is none. */
    public String getString(String key) {
        return mPrefs.getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    /** Stores value under key in this box; null removes it. */
    public void put(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void put(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    /** The number under key in this box, 0 when there is none. */
    public long getLong(String key) {
        return mPrefs.getLong(key, 0L);
    }

    /** Removes everything in this box. */
    public void clear() {
        mPrefs.edit().clear().apply();
    }
}
