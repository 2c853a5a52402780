/*
 * Tracks whether something still needs syncing as a single int flag. The flag starts at
 * STATE_NEED_SYNC and is flipped by setSynced and setNeedSync, and Gson reads and writes it under
 * the key syncState.
 */
package com.normezo.watch.companion.common;

import com.google.gson.annotations.SerializedName;

public class SyncState {

    public static final int STATE_NEED_SYNC = 0;
    public static final int STATE_SYNCED = 1;

    /**
     * If the key is absent, Gson keeps the constructor's default, so such an object reads as
     * needing sync.
     */
    @SerializedName("syncState")
    private int state;

    public SyncState() {
        state = STATE_NEED_SYNC;
    }

    public boolean isNeedSync() {
        return state == STATE_NEED_SYNC;
    }

    public boolean isSynced() {
        return state == STATE_SYNCED;
    }

    public void setNeedSync() {
        state = STATE_NEED_SYNC;
    }

    public void setSynced() {
        state = STATE_SYNCED;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<");
        switch (state) {
            case STATE_SYNCED:
                builder.append("Synced");
                break;

            case STATE_NEED_SYNC:
                builder.append("NeedSync");
                break;

            // A value other than 0 or 1, which parsed JSON can produce, prints with no label, for
            // example as <, 5>.
            default:
                break;
        }
        builder.append(", " + state);
        builder.append(">");
        return builder.toString();
    }

}
