/*
 * Stores and reads settings as text, one row per key, through a ContentResolver at
 * SettingsEntry.CONTENT_URI. Each typed setter turns its value into text with String.valueOf and
 * passes it to put, which updates the key's row or inserts one. Each typed getter reads through
 * get and parses the text back, so a value written by putInt is read by getInt. Getters without a
 * default throw UserSettingNotFoundException for missing or unparsable text, while those with a
 * default fall back to it.
 */
package com.normezo.watch.companion.usersettings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.AndroidException;

import com.normezo.watch.util.Log;

public class UserSettings {

    /**
     * The key is looked up first so an existing row is updated rather than duplicated. Returns
     * true for an update touching at least one row, or for an insert that does not throw. Returns
     * false when the query, update or insert throws, since the exception is only printed.
     */
    public static boolean put(ContentResolver resolver, String userKey, String value) {
        boolean isOK = false;

        ContentValues values = new ContentValues();
        values.put("key", userKey);
        values.put("value", value);
        // Every write also resets cloud_sync_state to 0 along with the new value.
        values.put("cloud_sync_state", 0);

        Cursor cursor = null;
        try {
            cursor = resolver.query(SettingsEntry.CONTENT_URI, SettingsEntry.COLUMNS_EMPTY,
                    "key=?", new String[]{userKey}, null);
            if (cursor != null && cursor.moveToFirst()) {
                Log.d("UserSettings", "Update Values : " + userKey);
                int count = resolver.update(SettingsEntry.CONTENT_URI, values,
                        "key=?", new String[]{userKey});
                // A row that vanishes between the query and the update leaves count at 0, so the
                // result is false.
                if (count > 0) isOK = true;
            } else {
                Log.d("UserSettings", "Insert Values : " + userKey);
                resolver.insert(SettingsEntry.CONTENT_URI, values);
                isOK = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        return isOK;
    }

    public static boolean putBoolean(ContentResolver resolver, String userKey, boolean value) {
        return put(resolver, userKey, String.valueOf(value));
    }

    public static boolean putFloat(ContentResolver resolver, String userKey, float value) {
        return put(resolver, userKey, String.valueOf(value));
    }

    public static boolean putInt(ContentResolver resolver, String userKey, int value) {
        return put(resolver, userKey, String.valueOf(value));
    }

    public static boolean putLong(ContentResolver resolver, String userKey, long value) {
        return put(resolver, userKey, String.valueOf(value));
    }

    public static boolean putString(ContentResolver resolver, String userKey, String value) {
        return put(resolver, userKey, value);
    }

    public static String get(ContentResolver resolver, String userKey) {
        return get(resolver, userKey, null);
    }

    /**
     * Returns the first column of the first matching row, or defaultValue when the query gives no
     * cursor, no row or throws; e.g. get(r, "k", "x") on a missing key gives "x".
     */
    public static String get(ContentResolver resolver, String userKey, String defaultValue) {
        Cursor cursor = null;
        String value = defaultValue;
        try {
            cursor = resolver.query(SettingsEntry.CONTENT_URI, SettingsEntry.COLUMNS_VALUE,
                    "key=?", new String[]{userKey}, null);
            if (cursor != null && cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return value;
    }

    public static boolean getBoolean(ContentResolver resolver, String userKey) {
        String value = get(resolver, userKey);
        // A missing key reads as false, and Boolean.parseBoolean turns any text other than "true",
        // in any letter case, into false.
        if (value == null) return false;
        return Boolean.parseBoolean(value);
    }

    public static boolean getBoolean(ContentResolver resolver, String userKey, boolean defaultValue) {
        // The default is passed as its text, so a missing key parses back to defaultValue itself.
        String value = get(resolver, userKey, String.valueOf(defaultValue));
        return Boolean.parseBoolean(value);
    }

    public static float getFloat(ContentResolver resolver, String userKey) throws UserSettingNotFoundException {
        String value = get(resolver, userKey);
        // A missing key and text that does not parse, such as "abc", end in the same exception, so
        // callers cannot tell the two apart.
        if (value == null) throw new UserSettingNotFoundException(userKey);
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException ex) {
            throw new UserSettingNotFoundException(userKey);
        }
    }

    public static float getFloat(ContentResolver resolver, String userKey, float defaultValue) {
        // A missing key yields the default's text, e.g. 1.5f becomes "1.5" and parses back to
        // 1.5f. Stored text that does not parse escapes as NumberFormatException, since nothing
        // here catches it.
        String value = get(resolver, userKey, String.valueOf(defaultValue));
        return Float.parseFloat(value);
    }

    public static int getInt(ContentResolver resolver, String userKey) throws UserSettingNotFoundException {
        String value = get(resolver, userKey);
        // Text such as "12.5" fails Integer.parseInt and throws here just like a missing key.
        if (value == null) throw new UserSettingNotFoundException(userKey);
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            throw new UserSettingNotFoundException(userKey);
        }
    }

    public static int getInt(ContentResolver resolver, String userKey, int defaultValue) {
        String value = get(resolver, userKey, String.valueOf(defaultValue));
        return Integer.parseInt(value);
    }

    public static long getLong(ContentResolver resolver, String userKey) throws UserSettingNotFoundException {
        String value = get(resolver, userKey);
        if (value == null) throw new UserSettingNotFoundException(userKey);
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ex) {
            throw new UserSettingNotFoundException(userKey);
        }
    }

    public static long getLong(ContentResolver resolver, String userKey, long defaultValue) {
        String value = get(resolver, userKey, String.valueOf(defaultValue));
        return Long.parseLong(value);
    }

    public static String getString(ContentResolver resolver, String userKey) {
        return get(resolver, userKey);
    }

    /**
     * AndroidException extends Exception, so this is checked and callers of the strict getters
     * must catch or declare it; its message is the key.
     */
    public static class UserSettingNotFoundException extends AndroidException {

        public UserSettingNotFoundException(String name) {
            super(name);
        }
    }

}
