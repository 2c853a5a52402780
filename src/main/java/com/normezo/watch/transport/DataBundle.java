package com.normezo.watch.transport;

import android.os.Bundle;

/**
 * Typed values by key, as the app and the watch send them to each other.
 */
public class DataBundle {
    private final Bundle mBundle = new Bundle();

    /** The long under key, 0 when there is none. */
    public long getLong(String key) {
        return mBundle.getLong(key);
    }
}
