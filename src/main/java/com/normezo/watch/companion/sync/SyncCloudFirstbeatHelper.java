/*
 * Downloads VO2max and sport-load history from the cloud into their local managers. For each kind,
 * the date range runs from the date of the latest locally stored item (or a fixed default when the
 * store is empty) to today, formatted yyyy-MM-dd. Downloaded items are dropped when the stored
 * item for the same date has a strictly newer update time, and the rest are saved in one call.
 * onStart runs VO2max first and then sport load, and always returns true, so a failed request only
 * leaves that store unchanged.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;

import com.normezo.watch.companion.cloud.api.FirstbeatDataAPI;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.dataflow.model.firstbeat.SportLoadManager;
import com.normezo.watch.dataflow.model.firstbeat.VO2maxManager;
import com.normezo.watch.dataflow.model.firstbeat.bean.SportLoadDataItem;
import com.normezo.watch.dataflow.model.firstbeat.bean.VO2maxDataItem;
import com.normezo.watch.util.Log;

import java.util.Iterator;

public class SyncCloudFirstbeatHelper extends BaseSyncHelper {

    public static SyncCloudFirstbeatHelper getHelper(Context context) {
        return (SyncCloudFirstbeatHelper) getHelper(context, null, SyncCloudFirstbeatHelper.class);
    }

    @Override
    protected boolean onStart() {
        syncVO2maxHistory();
        syncSportLoadHistory();

        return true;
    }

    private void syncVO2maxHistory() {
        VO2maxManager manager = VO2maxManager.getManager();

        // Used only when nothing is stored yet. Otherwise the latest stored date is fetched again,
        // so that day's record can still be refreshed.
        String syncStartDate = "2017-08-08";

        VO2maxDataItem latestItem = manager.getLatest();
        if (latestItem != null) {
            syncStartDate = latestItem.getDate();
        }

        String syncEndDate = TimeUtil.formatDateTime(System.currentTimeMillis(), "yyyy-MM-dd");
        FirstbeatDataAPI.VO2maxResult result = FirstbeatDataAPI.getVO2maxHistory(mContext, syncStartDate, syncEndDate);
        // A failed request or an empty or null list leaves the local store untouched.
        if (result.success && result.vo2maxItems != null && !result.vo2maxItems.isEmpty()) {
            Iterator<VO2maxDataItem> iterator = result.vo2maxItems.iterator();
            while (iterator.hasNext()) {
                VO2maxDataItem next = iterator.next();
                VO2maxDataItem localItem = manager.get(next.getDate());
                // The local copy wins only when strictly newer: local 100 against cloud 90 drops
                // the cloud item, while 100 against 100 keeps it and overwrites.
                if (localItem != null && localItem.getUpdateTime() > next.getUpdateTime()) {
                    iterator.remove();
                }
            }

            // The filter may have removed every item; saving is skipped then.
            if (result.vo2maxItems.size() != 0) {
                manager.saveAll(result.vo2maxItems);
            }
        }

        Log.d("SyncCloud-Firstbeat", "syncVO2maxHistory done");
    }

    /**
     * Same algorithm as syncVO2maxHistory, applied to sport-load items and SportLoadManager.
     */
    private void syncSportLoadHistory() {
        SportLoadManager manager = SportLoadManager.getManager();

        String syncStartDate = "2017-08-08";

        SportLoadDataItem latestItem = manager.getLatest();
        if (latestItem != null) {
            syncStartDate = latestItem.getDate();
        }

        String syncEndDate = TimeUtil.formatDateTime(System.currentTimeMillis(), "yyyy-MM-dd");
        FirstbeatDataAPI.SportLoadResult result = FirstbeatDataAPI.getSportLoadHistory(mContext, syncStartDate, syncEndDate);
        if (result.success && result.sportLoadItems != null && !result.sportLoadItems.isEmpty()) {
            Iterator<SportLoadDataItem> iterator = result.sportLoadItems.iterator();
            while (iterator.hasNext()) {
                SportLoadDataItem next = iterator.next();
                SportLoadDataItem localItem = manager.get(next.getDate());
                if (localItem != null && localItem.getUpdateTime() > next.getUpdateTime()) {
                    iterator.remove();
                }
            }

            if (result.sportLoadItems.size() != 0) {
                manager.saveAll(result.sportLoadItems);
            }
        }

        Log.d("SyncCloud-Firstbeat", "syncSportLoadHistory done");
    }
}
