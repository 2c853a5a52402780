package com.normezo.watch.companion.settings;

import android.content.ContentResolver;

import com.normezo.watch.companion.usersettings.UserSettings;

/**
 * The watch's own settings as the phone keeps them: the watch's keys (such as its lost-warning
 * switches, "normezo.watch.localonly.ble_lost_*") in the app's user settings.
 */
public class WatchSettings {

    /** The stored value of key, or null when there is none. */
    public static String get(ContentResolver resolver, String key) {
        return UserSettings.get(resolver, key);
    }
}
