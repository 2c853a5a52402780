package com.normezo.watch.companion.sync;

/**
 * Outcome of one sync step: whether it has finished and, if so, whether it succeeded, whether it
 * changed stored data and, on failure, a code of the step that failed.
 */
public class SyncResult {
    public boolean finish;
    public boolean success;
    public boolean synced;
    /** Why it failed, when it did: 0 none given, 1 no data to send, 2 timed out waiting for the watch. */
    public int failCode;

    @Override
    public String toString() {
        return "<Finish : " + finish + ", Success : " + success + ", Synced : " + synced + ", FailCode : " + failCode + ">";
    }
}
