package com.normezo.watch.transport;

import android.os.Bundle;
import android.os.Parcelable;

/**
 * Typed values by key, as the app and the watch send them to each other.
 */
public class DataBundle {
    private final Bundle mBundle = new Bundle();

    public void putString(String key, String value) {
        mBundle.putString(key, value);
    }

    /** The string under key, null when there is none. */
    public String getString(String key) {
        return mBundle.getString(key);
    }

    public void putInt(String key, int value) {
        mBundle.putInt(key, value);
    }

    /** The int under key, 0 when there is none. */
    public int getInt(String key) {
        return mBundle.getInt(key);
    }

    public void putLong(String key, long value) {
        mBundle.putLong(key, value);
    }

    /** The long under key, 0 when there is none. */
    public long getLong(String key) {
        return mBundle.getLong(key);
    }

    public void putBoolean(String key, boolean value) {
        mBundle.putBoolean(key, value);
    }

    public void putParcelable(String key, Parcelable value) {
        mBundle.putParcelable(key, value);
    }
}
