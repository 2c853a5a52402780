package com.normezo.watch.companion.sync;

/**
 * Outcome of one sync step: whether it has finished and, if so, whether it succeeded.
 */
public class SyncResult {
    public boolean finish;
    public boolean success;
    /** Why it failed, when it did: 0 none given, 2 timed out waiting for the watch. */
    public int failCode;
}
