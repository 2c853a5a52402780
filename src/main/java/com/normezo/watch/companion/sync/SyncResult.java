package com.normezo.watch.companion.sync;

/**
 * Outcome of one sync step: whether it has finished and, if so, whether it succeeded, whether it
 * changed stored data and, on failure, a code of the step that failed.
 */
public class SyncResult {
    public boolean finish;
    public boolean success;
    public boolean synced;
    public int failCode;

    @Override
    public String toString() {
        return "<Finish : " + finish + ", Success : " + success + ", Synced : " + synced + ", FailCode : " + failCode + ">";
    }
}
