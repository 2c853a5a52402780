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

    /** The int under key, defaultValue when there is none. */
    public int getInt(String key, int defaultValue) {
        return mBundle.getInt(key, defaultValue);
    }

    public void putLong(String key, long value) {
        mBundle.putLong(key, value);
    }

    /** The long under key, 0 when there is none. */
    public long getLong(String key) {
        return mBundle.getLong(key);
    }

    /** The long under key, defaultValue when there is none. */
    public long getLong(String key, long defaultValue) {
        return mBundle.getLong(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        mBundle.putBoolean(key, value);
    }

    public void putParcelable(String key, Parcelable value) {
        mBundle.putParcelable(key, value);
    }

    /** The Parcelable under key, null when there is none. */
    public <T extends Parcelable> T getParcelable(String key) {
        return mBundle.getParcelable(key);
    }

    /** The boolean under key, false when there is none. */
    public boolean getBoolean(String key) {
        return mBundle.getBoolean(key);
    }

    public void putStringArray(String key, String[] value) {
        mBundle.putStringArray(key, value);
    }

    /** The strings under key, null when there are none. */
    public String[] getStringArray(String key) {
        return mBundle.getStringArray(key);
    }

    public void putFloat(String key, float value) {
        mBundle.putFloat(key, value);
    }

    public void putDouble(String key, double value) {
        mBundle.putDouble(key, value);
    }

    /** The double under key, 0 when there is none. */
    public double getDouble(String key) {
        return mBundle.getDouble(key);
    }

    public void putByte(String key, byte value) {
        mBundle.putByte(key, value);
    }

    public void putByteArray(String key, byte[] value) {
        mBundle.putByteArray(key, value);
    }

    /** The bytes under key, null when there are none. */
    public byte[] getByteArray(String key) {
        return mBundle.getByteArray(key);
    }
}
