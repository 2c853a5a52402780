/*
 * Static registry that maps rule names to throttle rules and routes checks and updates to them.
 * Each call locks on the rule it targets, so calls for the same name run one at a time. An unknown
 * name throws IllegalArgumentException. An exception inside a rule is logged, and isThrough then
 * returns false.
 */
package com.normezo.watch.companion.sync.throttle;

import android.content.Context;

import com.normezo.watch.companion.sync.throttle.bean.SyncTag;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.util.Log;

import java.util.HashMap;
import java.util.Map;

import unnamed.SyncThrottleRule;

public class SyncThrottler {

    public static final String TAG = "Sync-Throttler";

    public static final String SYNC_SYSTEM_TIME = "SyncSystemTime";

    public static final String FROM_TIME_CHANGED = "TimeChanged";

    public static final String FROM_TRANS_CHANNEL_AVAILABLE = "TransChannelAvailable";

    private static final Map<String, SyncThrottleRule> throttles = new HashMap<>();

    static {
        // The only registered rule: system-time syncs need 10 000 ms between them and allow at
        // most 20 per day for each source.
        throttles.put(SYNC_SYSTEM_TIME, new SyncSystemTimeThrottle(10 * 1000L, 20));
    }

    /**
     * Read and written directly by SyncSystemTimeThrottle. It stays null until init runs, so rules
     * that use it fail before then.
     */
    static Box cache;

    public static void init(Context context) {
        cache = Box.getBox(context, TAG);
    }

    /**
     * Clears only the persisted daily counts. The rules keep their in-memory last sync time and
     * time zone.
     */
    public static void clearSavedStates() {
        cache.clear();
    }

    /**
     * Wraps the arguments in a SyncTag. Such a tag is not a SyncSystemTimeTag, so the time-zone
     * check never passes it.
     */
    public static boolean isThrough(String name, long when, String from) {
        return isThrough(new SyncTag(name, when, from));
    }

    public static boolean isThrough(SyncTag syncTag) {
        String name = syncTag.getName();
        if (throttles.get(name) == null) {
            throw new IllegalArgumentException("Sync-Throttler, UnknownName : " + name);
        } else {
            synchronized (throttles.get(name)) {
                boolean isThrough = false;
                SyncThrottleRule rule = throttles.get(name);
                try {
                    // Any exception from the rule leaves isThrough false, so a failed check blocks
                    // the sync rather than letting it through.
                    isThrough = rule.isThrough(syncTag);
                } catch (Exception e) {
                    Log.e(TAG, "IsThrough Error!!", e);
                }
                Log.d(TAG, syncTag + ", IsThrough : " + isThrough);
                return isThrough;
            }
        }
    }

    public static void updateSyncTag(SyncTag syncTag) {
        String name = syncTag.getName();
        if (throttles.get(name) == null) {
            throw new IllegalArgumentException("Sync-Throttler, UnknownName : " + name);
        } else {
            // Locks on the same rule object as isThrough, so an update cannot run while a check on
            // that rule is in progress.
            synchronized (throttles.get(name)) {
                Log.d(TAG, syncTag + ", Update SyncTag!!");
                SyncThrottleRule rule = throttles.get(name);
                try {
                    rule.updateSyncTag(syncTag);
                } catch (Exception e) {
                    Log.e(TAG, "UpdateSyncTag Error!!", e);
                }
            }
        }
    }

    /**
     * Unlike updateSyncTag, this moves only the last sync time and leaves the daily count as it
     * was.
     */
    public static void updateSyncTime(String name, long timeMills) {
        if (throttles.get(name) == null) {
            throw new IllegalArgumentException("Sync-Throttler, UnknownName : " + name);
        } else {
            synchronized (throttles.get(name)) {
                Log.d(TAG, name + ", Update SyncTime : " + TimeUtil.formatDateTime(timeMills));
                SyncThrottleRule rule = throttles.get(name);
                try {
                    rule.updateSyncTime(timeMills);
                } catch (Exception e) {
                    Log.e(TAG, "Update SyncTime Error!!", e);
                }
            }
        }
    }
}
