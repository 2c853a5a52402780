package com.normezo.watch.companion.sync;

/**
 * Outcome of one sync step: whether it has finished and, if so, whether it succeeded.
 */
public class SyncResult {
    public boolean finish;
    public boolean success;
}
