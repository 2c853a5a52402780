package com.normezo.watch.companion.usersettings;

import android.net.Uri;

/**
 * The user settings table that UserSettingsProvider serves: one row per key, with its value and
 * whether it has been synced to the cloud (cloud_sync_state, 0 until it is).
 */
public final class SettingsEntry {
    public static final String AUTHORITY = "com.normezo.watch.companion.usersettings";
    public static final String TABLE = "settings";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);

    /** No columns: the query only tells whether a row exists. */
    public static final String[] COLUMNS_EMPTY = {};
    public static final String[] COLUMNS_VALUE = {"value"};

    private SettingsEntry() {
    }
}
