/*
 * Rule that passes a sync when the time between the tag and the last sync exceeds a fixed
 * interval. This class stores no time and reports 0, so subclasses supply the state by overriding
 * getLastSyncTime and the update methods.
 */
package com.normezo.watch.companion.sync.throttle;

import com.normezo.watch.companion.sync.throttle.bean.SyncTag;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.util.Log;

import unnamed.SyncThrottleRule;

public class SyncIntervalThrottle implements SyncThrottleRule {

    private long interval;

    public SyncIntervalThrottle(long interval) {
        this.interval = interval;
    }

    public long getLastSyncTime(String from) {
        return 0;
    }

    @Override
    public void updateSyncTag(SyncTag tag) {

    }

    @Override
    public void updateSyncTime(long timeMills) {

    }

    @Override
    public boolean isThrough(SyncTag syncTag) {
        long lastSyncTime = getLastSyncTime(syncTag.getName());
        // The absolute value makes a clock that moved backwards count as elapsed time too. The
        // comparison is strict: with an interval of 10000 ms, exactly 10000 ms does not pass.
        long elapsed = Math.abs(syncTag.getTime() - lastSyncTime);

        Log.d(tag(), "LastSyncTime : " + TimeUtil.formatDateTime(lastSyncTime)
                + ", " + TimeUtil.formatDuration(elapsed)
                + " > " + TimeUtil.formatDuration(interval) + "?");

        return elapsed > interval;
    }

    protected String tag() {
        return SyncThrottler.TAG;
    }
}
