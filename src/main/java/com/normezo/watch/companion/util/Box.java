package com.normezo.watch.companion.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.normezo.watch.companion.CompanionApplication;

/**
 * The app's own small state, kept in its SharedPreferences ("Box"), and named boxes of their own
 * (getBox) for a part's cached values.
 */
public class Box {
    private static final String KEY_LOGINED = "Logined";
    private static final String KEY_USER_INFO = "UserInfo";
    private static final String KEY_RUNNING_STAT = "RunningStat";

    private final SharedPreferences mPrefs;

    private Box(SharedPreferences prefs) {
        mPrefs = prefs;
    }

    private static SharedPreferences prefs() {
        return CompanionApplication.getContext().getSharedPreferences("Box", Context.MODE_PRIVATE);
    }

    /** The box called name, kept apart from the app's and from the other boxes. */
    public static Box getBox(Context context, String name) {
        return new Box(context.getSharedPreferences("Box-" + name, Context.MODE_PRIVATE));
    }

    /** Stores value under key; null removes the key. */
    public void put(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void put(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }

    /** The text under key, null when there is none. */
    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return mPrefs.getString(key, defaultValue);
    }

    /** The number under key, 0 when there is none. */
    public long getLong(String key) {
        return mPrefs.getLong(key, 0L);
    }

    /** Removes every key of this box. */
    public void clear() {
        mPrefs.edit().clear().apply();
    }

    /** Whether the user has signed in and set the app up; false until putLogined(true). */
    public static boolean getLogined() {
        return prefs().getBoolean(KEY_LOGINED, false);
    }

    public static void putLogined(boolean logined) {
        prefs().edit().putBoolean(KEY_LOGINED, logined).apply();
    }

    /** The user's profile as JSON (UserInfoManager), null when none is stored. */
    public static String getUserInfo() {
        return prefs().getString(KEY_USER_INFO, null);
    }

    /** Stores the profile's JSON; null removes it. */
    public static void putUserInfo(String json) {
        prefs().edit().putString(KEY_USER_INFO, json).apply();
    }

    /** The running totals as JSON (SportDataHelper), null when none are stored. */
    public static String getRunningStat() {
        return prefs().getString(KEY_RUNNING_STAT, null);
    }

    public static void putRunningStat(String json) {
        prefs().edit().putString(KEY_RUNNING_STAT, json).apply();
    }
}
