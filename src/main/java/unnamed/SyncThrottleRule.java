package unnamed;

import com.normezo.watch.companion.sync.throttle.bean.SyncTag;

/**
 * A rule of SyncThrottler: whether a sync may run now, and what it keeps of the syncs that ran.
 */
public interface SyncThrottleRule {

    /** Whether the sync asked for by the tag may run. */
    boolean isThrough(SyncTag syncTag);

    /** Records that the sync of the tag ran. */
    void updateSyncTag(SyncTag syncTag);

    /** Records the time (milliseconds) of the last sync. */
    void updateSyncTime(long timeMillis);
}
