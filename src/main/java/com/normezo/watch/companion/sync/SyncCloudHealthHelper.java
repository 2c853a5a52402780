/*
 * Brings health data down from the cloud into the local database in stages run by onStart. The
 * first run downloads all summaries once. Later runs catch up summaries between the locally stored
 * cloud sync time and the cloud's own time. Every run then merges detail data for today and the
 * two days before it. Box holds the shared timestamps, in seconds, and the initialized flag that
 * decide which stages run. Each day or range that is written has its HealthData cache dropped, and
 * a HealthDataUpdatedEvent is posted on the main thread when anything was synced.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;
import android.support.annotation.NonNull;

import com.normezo.watch.companion.cloud.api.HealthDataAPI;
import com.normezo.watch.companion.dataflow.HealthData;
import com.normezo.watch.companion.event.HealthDataUpdatedEvent;
import com.normezo.watch.companion.util.ArraysUtil;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.dataflow.model.health.HealthDataManager;
import com.normezo.watch.dataflow.model.health.bean.HealthDataItem;
import com.normezo.watch.dataflow.sync.util.HealthDataUtil;
import com.normezo.watch.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SyncCloudHealthHelper extends BaseSyncHelper {

    private static final String TAG = "SyncCloud-HealthData";

    /**
     * Gives the minute-of-day cutoff for merging a day's detail data, using the default time zone.
     * If the timestamp (seconds) falls on that day, the result is its hour*60+minute, so 14:30
     * gives 870. For any other day the result is 1439, the last minute, so the whole day is
     * covered.
     */
    private static int getMinuteOfDay(String day, int timestamp){
        int minuteOfDay = 24*60 - 1;
        if(DateDay.from(day).equals(DateDay.from(timestamp))){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(((long) timestamp)*1000);
            minuteOfDay = calendar.get(Calendar.HOUR_OF_DAY)*60 + calendar.get(Calendar.MINUTE);
        }
        return minuteOfDay;
    }

    /**
     * Catch-up summary sync. It runs only when both times are positive, the cloud time is newer
     * than the stored one, and the day offset between them is at least 2. Otherwise it reports
     * success without contacting the cloud, and the detail pass handles the recent days.
     */
    private static SyncResult syncSummary(Context context, int cloudLastSyncTime){
        SyncResult syncResult = new SyncResult();

        // 同步 summary
        int localLastSyncTime = Box.getLastCloudHealthDataSyncTime();
        Log.d(TAG, "LocalLastCloudSyncTime : " + TimeUtil.formatDateTime(localLastSyncTime));

        DateDay day = DateDay.from(cloudLastSyncTime);
        DateDay lastSyncDay = DateDay.from(localLastSyncTime);
        if(cloudLastSyncTime > 0 && localLastSyncTime > 0
                && cloudLastSyncTime > localLastSyncTime && day.offsetDay(lastSyncDay) >= 2){
            syncResult = syncSummaryRange(context, lastSyncDay.str(), day.str());

            if(syncResult.synced){
                // The whole range's cache is dropped only when the cloud returned at least one
                // summary.
                HealthData.removeCaches(lastSyncDay.str(), day.str());
            }
        }else {
            syncResult.success = true;
        }

        return syncResult;
    }

    /**
     * Builds the list of the last count days, filters it, and merges each remaining day's detail.
     * A cloud time of zero or less is treated as nothing to do and reported as success.
     */
    private static SyncResult syncRecentDetails(Context context, String today, int count, int cloudLastSyncTime){
        SyncResult syncResult = new SyncResult();
        if(cloudLastSyncTime > 0){
            Log.i(TAG, "Start Details Sync : <" + today + ">");

            DateDay todayDay = DateDay.from(today);
            DateDay lastSyncDay = DateDay.from(cloudLastSyncTime);
            List<String> daysToSync = new ArrayList<>(count);
            // With count 3 and today D, the list is D, D-1, D-2, newest first.
            for (int i = 0; i < count; i++) {
                daysToSync.add(todayDay.add(-i).str());
            }
            daysToSync = filterDaysToSync(daysToSync, cloudLastSyncTime);
            syncResult = syncDetailList(context, daysToSync, lastSyncDay, cloudLastSyncTime);

            // Written whatever the detail result is, and only when the cloud time is positive.
            Box.putWatchHealthDataSyncTime(cloudLastSyncTime);

            Log.i(TAG, "End Details Sync : " + syncResult);
        }else {
            syncResult.success = true;
        }
        return syncResult;
    }

    /**
     * Downloads summaries for the inclusive date range and upserts them. On an API failure neither
     * flag is set here, so callers see a failure. An empty answer counts as success with nothing
     * synced. synced is set even if saveAll fails.
     */
    private static SyncResult syncSummaryRange(Context context, @NonNull String fromDate, @NonNull String toDate){
        SyncResult dataSynced = new SyncResult();
        HealthDataAPI.HealthDataResult healthDataResult = HealthDataAPI.getSummary(context, fromDate, toDate);
        if(healthDataResult.success){
            if(!healthDataResult.dataItems.isEmpty()){
                List<HealthDataItem> itemsToSave = new ArrayList<>(healthDataResult.dataItems.size());
                HealthDataManager databaseHelper = new HealthDataManager();
                for(HealthDataItem summary : healthDataResult.dataItems){
                    // Keeps an existing row's other fields and replaces only its summary. A day
                    // with no row stores the cloud item as-is.
                    HealthDataItem dataItem = databaseHelper.getSyncState(summary.getDate());
                    if (dataItem != null) {
                        dataItem.setSummary(summary.getSummary());
                    }else {
                        dataItem = summary;
                    }
                    // Replaces the whole sync value. 1024 alone does not match the two-bit 0xc00
                    // test in checkIsNeedSyncFromDB, so these days still qualify for a detail
                    // sync.
                    dataItem.setSynced(1024);
                    itemsToSave.add(dataItem);
                }

                dataSynced.success = databaseHelper.saveAll(itemsToSave);
                dataSynced.synced = true;
            }else {
                dataSynced.success = true;
            }
        }
        Log.d(TAG, "Sync Summary <" + fromDate + "~" + toDate + " : " + dataSynced);
        return dataSynced;
    }

    /**
     * Merges one day's cloud detail into the local record. lastSync is a minute-of-day cutoff
     * passed to the HealthDataUtil merges. A failed API call leaves the result unset, so the day
     * counts as failed.
     */
    private static SyncResult syncDetail(Context context, String day, String lastSyncDay, int lastSync){

        Log.i(TAG, "Start Detail Sync : " + day + ", LastSyncTimeIndex : " + lastSync);

        SyncResult syncResult = new SyncResult();
        HealthDataAPI.HealthDataResult detailResult = HealthDataAPI.getDetail(context, day);
        if(detailResult.success){
            HealthDataItem localItem = HealthDataManager.getManager().get(day);
            if (localItem == null) {
                // A day with no local record starts from an empty item, so the merge has no local
                // bytes to keep.
                localItem = new HealthDataItem(day);
            }

            if(!detailResult.dataItems.isEmpty()){
                HealthDataItem cloudItem = detailResult.dataItems.get(0);
                Log.d(TAG, "CloudData : " + cloudItem + ", " + ArraysUtil.toStringHex(cloudItem.getData())
                        + ",\nHeartRate : " + ArraysUtil.toStringHex(cloudItem.getHeartRateData()));

                byte[] cloudRawData = cloudItem.getData();
                byte[] mergedData;
                // Raw and heart-rate arrays are merged separately, and each only when the cloud
                // sent non-empty bytes. Otherwise the local array stays untouched.
                if (cloudRawData != null && cloudRawData.length > 0) {
                    mergedData = HealthDataUtil.mergeRawData(cloudRawData,
                            localItem.getData(), 0, lastSync);
                    Log.d(TAG, "MergedRawData : <" + localItem.getDate() + ">"
                            + ArraysUtil.toStringHex(mergedData));
                    Log.d(TAG, "IsEquals : " + Arrays.equals(mergedData, cloudRawData));

                    localItem.setData(mergedData);
                }

                byte[] cloudHeartRateData = cloudItem.getHeartRateData();
                if (cloudHeartRateData != null && cloudHeartRateData.length > 0) {
                    mergedData = HealthDataUtil.mergeRawDataHeartRate(cloudHeartRateData,
                            localItem.getHeartRateData(), 0, lastSync);
                    Log.d(TAG, "MergedHeartRateData : <" + localItem.getDate() + ">"
                            + ArraysUtil.toStringHex(mergedData));
                    Log.d(TAG, "IsHeartRateEquals : " + Arrays.equals(mergedData, cloudHeartRateData));

                    localItem.setHeartRateData(mergedData);
                }

                // The cloud summary always overwrites the local one, even when neither array was
                // merged.
                localItem.setSummary(cloudItem.getSummary());

                boolean isSaved = saveItem(localItem, day, lastSyncDay);
                syncResult.success = isSaved;
                syncResult.synced = true;
            }else {
                Log.d(TAG, "Cloud Data Empty : <" + day + ">");
                // An empty cloud answer still saves the local item, so an older day can be marked
                // as synced by saveItem. synced stays false.
                boolean isSaved = saveItem(localItem, day, lastSyncDay);
                syncResult.success = isSaved;
            }
        }

        Log.i(TAG, "End Detail Sync : " + day + ", " + syncResult);

        return syncResult;
    }

    /**
     * Saves the item and drops its day cache on success. Exceptions from save are swallowed and
     * reported as false.
     */
    private static boolean saveItem(HealthDataItem localItem, String day, String lastSyncDay) {
        DateDay dateDay = DateDay.from(day);
        // Only days strictly before the last sync day get 3072, which passes the 0xc00 test. The
        // last sync day itself stays open for later syncs, since more data may arrive on it.
        if (dateDay.before(DateDay.from(lastSyncDay))) {
            localItem.setSynced(3072);
        }

        boolean isSaved = false;
        try {
            isSaved = HealthDataManager.getManager().save(localItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isSaved) {
            HealthData.removeCache(day);
        }
        return isSaved;
    }

    /**
     * Syncs only days on or before lastSyncDay. Success is the AND over those days and synced is
     * the OR, so an empty list or all-skipped days give success with nothing synced. Only the day
     * that contains cloudSync gets a partial minute cutoff.
     */
    private static SyncResult syncDetailList(Context context,
                                             List<String> daysToSync, DateDay lastSyncDay, int cloudSync){
        SyncResult syncResult = new SyncResult();
        syncResult.success = true;
        for(String day : daysToSync){
            if(!lastSyncDay.before(DateDay.from(day))){
                int minute = getMinuteOfDay(day, cloudSync);
                SyncResult dayResult = syncDetail(context, day, lastSyncDay.str(), minute);
                syncResult.success &= dayResult.success;
                syncResult.synced |= dayResult.synced;
            }
        }
        return syncResult;
    }

    /**
     * Keeps today only when the cloud sync time is newer than the stored watch sync time. Every
     * other day must pass both the date checks and the database sync-state check.
     */
    @NonNull
    private static List<String> filterDaysToSync(List<String> daysToSync, int lastCloudSyncTime) {
        List<String> filteredDays = new ArrayList<>();
        for(String day : daysToSync){
            if(DateDay.today().equals(day)){
                int lastWatchSyncTime = Box.getLastWatchHealthDataSyncTime();
                String lastWatchSyncTimeS = TimeUtil.formatDateTime(lastWatchSyncTime);
                Log.d(TAG, "LastWatchSyncTime : " + lastWatchSyncTimeS);
                if(lastCloudSyncTime > lastWatchSyncTime){
                    filteredDays.add(day);
                }else {
                    Log.d(TAG, "<" + day + "> is before WatchSyncTime<" + lastWatchSyncTimeS + ">");
                }
            }else {
                // The null item makes checkIsNeedSyncFromDB load the day's sync state from the
                // database.
                boolean isNeedSync = isDaySyncNeeded(day, null, lastCloudSyncTime);
                if(isNeedSync){
                    filteredDays.add(day);
                }
            }
        }
        return filteredDays;
    }

    /**
     * One-time full download of summaries from a fixed start day to today. On success, all caches
     * are cleared and both stored sync times are reset to -1, which every later check that
     * requires a positive time treats as unset.
     */
    private static boolean initialSync(Context context){

        Log.i(TAG, "Start Initial Sync!!");

        boolean success = syncSummaryRange(context, "2016-01-01", DateDay.today().str()).success;

        // 同步成功的话清除老的health data
        if (success) {
            HealthData.clearAllCache();
            Box.putWatchHealthDataSyncTime(-1);
            Box.putCloudHealthDataSyncTime(-1);
        }

        Log.i(TAG, "End Initial Sync : " + success);

        return success;
    }

    /**
     * Both checks must pass. The date rules run first, so the database is only read for days that
     * are still in range.
     */
    private static boolean isDaySyncNeeded(String day, HealthDataItem dataItem, int cloudLastSyncTime){
        return isNeedSyncForDay(day, cloudLastSyncTime) &&
                checkIsNeedSyncFromDB(day, dataItem);
    }

    /**
     * Rejects, in order: a non-positive cloud time, a future day, a day before HealthData's start
     * day, a day after the cloud sync day, and the locally recorded cloud sync day when the cloud
     * has nothing newer for it.
     */
    private static boolean isNeedSyncForDay(String day, int cloudLastSyncTime){
        if(cloudLastSyncTime <= 0){
            Log.d(TAG, "CloudSyncTime Invalid : " + cloudLastSyncTime);
            return false;
        }

        DateDay dateDay = DateDay.from(day);
        if(dateDay.after(DateDay.today())){
            Log.d(TAG, "<" + dateDay + "> is after Today!!");
            return false;
        }

        DateDay startDay = DateDay.from(HealthData.getStartDay());
        if(dateDay.before(startDay)){
            Log.d(TAG, "<" + dateDay + "> is before StartDay<" + startDay + ">");
            return false;
        }

        DateDay cloudSyncDay = DateDay.from(cloudLastSyncTime);
        if(dateDay.after(cloudSyncDay)){
            Log.d(TAG, "<" + dateDay + "> is after CloudSyncDay<" + cloudSyncDay + ">");
            return false;
        }

        int localCloudSyncTime = Box.getLastCloudHealthDataSyncTime();
        if(localCloudSyncTime > 0){
            Log.d(TAG, "LocalCloudSyncTime : " + TimeUtil.formatDateTime(localCloudSyncTime));

            DateDay localCloudSyncDay = DateDay.from(localCloudSyncTime);
            // A newer cloud time on that same day means new data may exist, so the day is still
            // synced.
            if(dateDay.equals(localCloudSyncDay) && cloudLastSyncTime <= localCloudSyncTime){
                Log.d(TAG, "<" + dateDay + "> is equals LocalCloudSyncDay<" + localCloudSyncDay + ">");
                return false;
            }
        }

        return true;
    }

    public static boolean checkIsInitialed() {
        boolean isInitialed;
        isInitialed = Box.getInitialCloudHealthDataSynced();
        if (!isInitialed) {
            Log.w(TAG, "HealthDataSync not Initialled!!");
        }
        return isInitialed;
    }

    public static boolean checkIsNeedSync(String day){
        return isNeedSyncForDay(day, Box.getLastCloudHealthDataSyncTime());
    }

    /**
     * A day with no stored row needs a sync. A row needs one unless both bits of 0xc00 (3072) are
     * set. A value of 1024 alone still returns true.
     */
    public static boolean checkIsNeedSyncFromDB(String day, HealthDataItem item){
        if(item == null){
            item = HealthDataManager.getManager().getSyncState(day);
        }
        if(item != null) {
            int synced = item.getSynced();
            if ((synced & 0xc00) == 3072) {
                Log.d(TAG, "<" + day + "> is already synced with Cloud!!");
                return false;
            }
        }
        return true;
    }

    public static SyncCloudHealthHelper getHelper(Context context) {
        return (SyncCloudHealthHelper) BaseSyncHelper.getHelper(context, null, SyncCloudHealthHelper.class);
    }

    /**
     * On-demand detail sync for the given days, run only after the initial sync. It returns false
     * when the list is empty or no cloud sync time has been stored. The result is whether anything
     * changed, not whether every day succeeded.
     */
    public static boolean syncDaysDetail(Context context, @NonNull List<String> dayList){

        if(!checkIsInitialed()){
            return false;
        }

        if(dayList.isEmpty()){
            return false;
        }

        boolean synced = false;
        int localLastSyncTime = Box.getLastCloudHealthDataSyncTime();
        Log.d(TAG, "LocalLastCloudSyncTime : " + TimeUtil.formatDateTime(localLastSyncTime));
        if(localLastSyncTime > 0){
            DateDay lastSyncDay = DateDay.from(localLastSyncTime);
            SyncResult syncResult = syncDetailList(context, dayList, lastSyncDay, localLastSyncTime);
            synced = syncResult.synced;
        }

        Log.d(TAG, "Sync Days : <" + Arrays.toString(dayList.toArray()) + ">" + ", Synced : " + synced);

        return synced;
    }

    /**
     * Stages run in order: the initial sync when it is not yet marked done, then the cloud time
     * fetch, then the summary catch-up (skipped right after an initial sync), then the recent
     * details. It returns false at the first failed stage. Otherwise it returns the detail result,
     * which also decides whether the cloud time is stored.
     */
    @Override
    protected boolean onStart() {

        boolean isInitialed = checkIsInitialed();
        boolean lastSuccess = false;
        boolean synced = false;
        if(!isInitialed){
            lastSuccess = initialSync(mContext);
            if(!lastSuccess){
                Log.w(TAG, "Initial Sync Fail!!");
                return false;
            }
            // Marks data as changed, so the event is posted and the catch-up summary stage is
            // skipped.
            synced = true;
        }

        int cloudLastSyncTime = HealthDataAPI.getLastSyncTimeSecs(mContext);
        if(cloudLastSyncTime <= 0){
            Log.w(TAG, "Get CloudLastSyncTime Err : " + cloudLastSyncTime);
            return false;
        }

        if(!synced){
            SyncResult syncResult = syncSummary(mContext, cloudLastSyncTime);
            lastSuccess = syncResult.success;
            synced = syncResult.synced;
        }

        if(!lastSuccess){
            Log.w(TAG, "Summary Sync Fail!!");
            return false;
        }

        final DateDay today = DateDay.today();
        Log.d(TAG, "Today : " + today);

        SyncResult syncResult = syncRecentDetails(mContext, today.str(), 3, cloudLastSyncTime);
        lastSuccess = syncResult.success;
        synced |= syncResult.synced;
        if(lastSuccess){
            // The initialized flag is stored only after the detail pass succeeds, so a failure
            // here means the initial download runs again next time.
            if (!isInitialed) {
                Box.putInitialCloudHealthDataSynced();
            }
            Log.d(TAG, "Save CloudHealthData SyncTime : " + TimeUtil.formatDateTime(cloudLastSyncTime));
            Box.putCloudHealthDataSyncTime(cloudLastSyncTime);
        }else {
            Log.w(TAG, "Sync CloudHealthData Fail!!");
        }

        if (synced) {
            // The event is built and posted on the main thread. It carries today's date even when
            // older days changed.
            Rx.mainThread(new Runnable() {
                @Override
                public void run() {
                    HealthDataUpdatedEvent dataUpdatedEvent = new HealthDataUpdatedEvent(today.str());
                    RxBus.get().post(dataUpdatedEvent);
                }
            });
        }

        return lastSuccess;
    }

    @Override
    protected String tag() {
        return TAG;
    }
}
