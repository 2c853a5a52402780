/*
 * Downloads the sport history summaries from the cloud by month and stores them locally, marking
 * each one with sync value 3072. Before the first successful non-empty download, the range starts
 * at a fixed month. Afterwards it starts at the month of the newest stored summary's track id,
 * read as seconds. A SportHistoryUpdatedEvent is posted on the main thread whenever the cloud
 * returned items.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;

import com.normezo.watch.companion.sport.api.SportDataAPI;
import com.normezo.watch.companion.sport.event.SportHistoryUpdatedEvent;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.dataflow.model.sport.SportSummaryManager;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;
import com.normezo.watch.util.Log;

public class SyncCloudSportHelper extends BaseSyncHelper {

    private static final String TAG = "SyncCloud-SportData";

    private boolean syncRunningHistory(Context context){
        Log.d(TAG, "Sync Running History...");

        SportSummaryManager sportSummaryManager = SportSummaryManager.getManager();
        String fromTime = "2016-01";

        // The init flag is set only when a download returned items, so the fixed starting month is
        // used again until data arrives.
        boolean isInit = Box.getInitCloudSportSynced();
        if (isInit) {
            SportSummary latest = sportSummaryManager.getLatest();
            if (latest != null) {
                // The newest month is fetched again on each run, so summaries added later in that
                // month are included.
                fromTime = TimeUtil.formatDateTime(latest.getTrackid()*1000L, "yyyy-MM");
            }
        }else {
            Log.i(TAG, "Init Sync Start...");
        }

        SportDataAPI.SportHistoryResult historyResult = SportDataAPI.getHistory(context, fromTime, TimeUtil.formatDateTime(System.currentTimeMillis(), "yyyy-MM"));
        boolean success = historyResult.success;
        boolean hasNewData = false;
        if(success){
            if(!historyResult.summaryItems.isEmpty()){
                for (SportSummary summary : historyResult.summaryItems) {
                    // Every downloaded item is stored with 3072, and the result of saveAll is not
                    // checked.
                    summary.setSynced(3072);
                }
                sportSummaryManager.saveAll(historyResult.summaryItems);
                hasNewData = true;
                if (!isInit) {
                    Log.i(TAG, "Init Synced!!");
                    Box.putInitCloudSportSynced();
                }
            }
        }
        if(hasNewData){
            SportHistoryUpdatedEvent updatedEvent = new SportHistoryUpdatedEvent();
            RxBus.get().postMainThread(updatedEvent);
        }
        Log.d(TAG, "Sync Running History, Success : " + success + ", Has New Data : " + hasNewData);

        return hasNewData;
    }

    public static SyncCloudSportHelper getHelper(Context context) {
        return (SyncCloudSportHelper) BaseSyncHelper.getHelper(context, null, SyncCloudSportHelper.class);
    }

    @Override
    protected boolean onStart() {
        // The history result is ignored, so the helper always reports success.
        syncRunningHistory(mContext);
        return true;
    }

    @Override
    protected String tag() {
        return TAG;
    }
}
