/*
 * Downloads heart-rate history from the cloud, starting at a time key kept in Box, and saves it
 * through HRDataManager. On success it posts a HealthDataUpdatedEvent flagged onlyUpdateHR on the
 * main thread. When the request fails, it returns false and posts no event.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;

import com.normezo.watch.companion.cloud.api.HealthDataAPI;
import com.normezo.watch.companion.dataflow.HealthData;
import com.normezo.watch.companion.event.HealthDataUpdatedEvent;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.dataflow.model.health.HRDataManager;
import com.normezo.watch.util.Log;

/**
 * 从云端同步健康心率数据
 */
public class SyncCloudHealthHRHelper extends BaseSyncHelper {
    /**
     * Caps the record count for the first sync, when no key is stored yet.
     */
    public static final int LIMIT_SIZE = 20;
    public static SyncCloudHealthHRHelper getHelper(Context context) {
        return (SyncCloudHealthHRHelper) getHelper(context, null, SyncCloudHealthHRHelper.class);
    }

    @Override
    protected String tag() {
        return "SyncCloud-HealthHRData";
    }

    @Override
    protected boolean onStart() {
        boolean result = syncHeartRateHistory(mContext);
        if (!result){
            Log.w(tag(), "Initial Sync Fail!!");
            return false;
        }
        if (result) Rx.mainThread(new Runnable() {
            @Override
            public void run() {
                HealthDataUpdatedEvent event = new HealthDataUpdatedEvent();
                event.onlyUpdateHR = true;
                RxBus.get().post(event);
            }
        });

        return result;
    }

    private boolean syncHeartRateHistory(Context context) {
        Log.d(tag(), "Init Sync Hr Start..");
        long lastUpdateKey = Box.getLastWatchHRDataTime();
        // The end bound is the current time in seconds.
        long endDate = System.currentTimeMillis() / 1000;
        boolean result = true;
        // Key 0 means no earlier sync, so the limit is 20; any other key gives Integer.MAX_VALUE,
        // which is effectively no cap.
        int limitSize = lastUpdateKey == 0 ? LIMIT_SIZE : Integer.MAX_VALUE;
        HealthDataAPI.HealthDataHRResult hrResult = HealthDataAPI.getHeartRate(context, lastUpdateKey, endDate, limitSize);

        if (!hrResult.success){
            result = false;
        }else {
            // A successful but empty response still returns true and leaves the stored key as it
            // was.
            if (!hrResult.dataItems.isEmpty()){
                HRDataManager.getManager().saveAll(hrResult.dataItems);
                // The cached heart-rate data is cleared after saving, so later reads see the new
                // records.
                HealthData.clearCacheHR();
                // The next start key is the first returned item's timestamp plus one; a timestamp
                // of 1500 stores 1501.
                Box.putLastWatchHRTime(hrResult.dataItems.get(0).getTimestamp() + 1);
            }
        }
        Log.d(tag(), "Init Sync Hr End : " + result);
        return result;
    }
}
