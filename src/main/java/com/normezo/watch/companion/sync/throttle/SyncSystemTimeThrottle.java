/*
 * Throttles system-time syncs with three checks: the interval from the base class, a per-day count
 * for each source, and any change of time zone. The last sync time and time zone are held only in
 * memory. The daily count is stored in SyncThrottler.cache as "date_count", so SyncThrottler.init
 * must run first. Callers check isThrough and then record a sync with updateSyncTag, which raises
 * the count.
 */
package com.normezo.watch.companion.sync.throttle;

import android.text.TextUtils;

import com.normezo.watch.companion.sync.throttle.bean.SyncSystemTimeTag;
import com.normezo.watch.companion.sync.throttle.bean.SyncTag;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.util.Log;

public class SyncSystemTimeThrottle extends SyncIntervalThrottle {

    private long lastSyncTime;
    private String lastTimeZoneId;
    private int maxCount;

    SyncSystemTimeThrottle(long interval, int maxCountPerDay) {
        super(interval);
        this.maxCount = maxCountPerDay;
    }

    /**
     * Returns the stored count only when the stored date equals the tag's date. A stored "D_5"
     * read on day D gives 5; on any other day, or with nothing stored, it gives 0.
     */
    private int getSyncCount(String from, long when) {
        String dateWithCount = getStoredValue(from);
        String date = TimeUtil.formatDate(when);
        String lastSyncDate = null;
        if (!TextUtils.isEmpty(dateWithCount)) {
            lastSyncDate = dateWithCount.split("_")[0];
        }
        int lastSyncCount = 0;
        if (!TextUtils.isEmpty(lastSyncDate) && lastSyncDate.equals(date)) {
            lastSyncCount = Integer.valueOf(dateWithCount.split("_")[1]);
        }
        return lastSyncCount;
    }

    /**
     * The two known sources each get their own counter. Any other source maps to the same empty
     * key, so all such sources share one counter.
     */
    private String getSourceKey(String from) {
        String key = "";
        if (SyncThrottler.FROM_TIME_CHANGED.equals(from)) {
            key = SyncThrottler.SYNC_SYSTEM_TIME + "-" + SyncThrottler.FROM_TIME_CHANGED;
        } else if (SyncThrottler.FROM_TRANS_CHANNEL_AVAILABLE.equals(from)) {
            key = SyncThrottler.SYNC_SYSTEM_TIME + "-" + SyncThrottler.FROM_TRANS_CHANNEL_AVAILABLE;
        }
        return key;
    }

    private String getStoredValue(String from) {
        String key = getSourceKey(from);
        String dateWithCount = SyncThrottler.cache.getString(key);
        Log.d(tag(), "LastSync DateWithCount : " + dateWithCount + ", Key : " + key);
        return dateWithCount;
    }

    @Override
    public long getLastSyncTime(String from) {
        return lastSyncTime;
    }

    // Passes when the interval has elapsed and today's count is still below the limit,
    // or when the time zone has changed.
    @Override
    public boolean isThrough(SyncTag syncTag) {
        // The time-zone check can pass a sync even when the interval or the daily limit would
        // block it. Before the first update the last zone is null, so any non-null zone passes.
        boolean passThroughBaseOnInterval = super.isThrough(syncTag);
        boolean passThroughTimeZoneId = false;
        boolean passThroughBaseOnCount = false;
        if (syncTag instanceof SyncSystemTimeTag) {
            String currentTimeZoneId = ((SyncSystemTimeTag) syncTag).getTimeZoneID();
            Log.d(tag(), syncTag.getName() + ", Last TimeZoneID : " + lastTimeZoneId);
            if (currentTimeZoneId != null && !currentTimeZoneId.equals(lastTimeZoneId)) {
                passThroughTimeZoneId = true;
            }
        }
        // The count is read only when the interval has passed. With a limit of 20 and a stored
        // count of 20 for today, the sync is blocked unless the time zone changed.
        if (passThroughBaseOnInterval) {
            int lastSyncCount = getSyncCount(syncTag.getFrom(), syncTag.getTime());
            Log.d(tag(), "LastSync Count : " + lastSyncCount + " >= " + maxCount + "?");
            passThroughBaseOnCount =  lastSyncCount < maxCount;
        }

        return passThroughBaseOnInterval && passThroughBaseOnCount || passThroughTimeZoneId;
    }

    @Override
    protected String tag() {
        return super.tag() + "-" + SyncThrottler.SYNC_SYSTEM_TIME;
    }

    @Override
    public void updateSyncTag(SyncTag syncTag) {
        updateSyncTime(syncTag.getTime());
        if (syncTag instanceof SyncSystemTimeTag) {
            lastTimeZoneId = ((SyncSystemTimeTag) syncTag).getTimeZoneID();
        }

        String key = getSourceKey(syncTag.getFrom());
        String dateWithCount = getStoredValue(syncTag.getFrom());

        String lastSyncDate = null;
        if (!TextUtils.isEmpty(dateWithCount)) {
            lastSyncDate = dateWithCount.split("_")[0];
        }

        String date = TimeUtil.formatDate(syncTag.getTime());
        // A new day, or nothing stored, starts the count at 1. The same day adds one, so "D_4"
        // becomes "D_5".
        int lastSync = 1;
        if (!TextUtils.isEmpty(lastSyncDate) && lastSyncDate.equals(date)) {
            lastSync = 1 + Integer.valueOf(dateWithCount.split("_")[1]);
        }

        Log.d(tag(), "Update SyncCount : " + date + "_" + lastSync);
        SyncThrottler.cache.put(key, date + "_" + lastSync);
    }

    /**
     * Sets only the in-memory time; it changes neither the stored count nor the time zone.
     */
    @Override
    public void updateSyncTime(long timeMills) {
        lastSyncTime = timeMills;
    }
}
