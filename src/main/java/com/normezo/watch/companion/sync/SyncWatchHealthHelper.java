/*
 * Receives health data pushed from the watch over a Transporter connection, stores it locally and
 * announces the changes on RxBus. The data listener keeps only bundles from the health owner, and
 * dispatchAction sends each one by its action to one of two emitters. Each emitter feeds a
 * pipeline built in the constructor: parse and save on one shared single-thread executor, filter,
 * debounce for one second, then post a HealthDataUpdatedEvent on the main thread. History bundles
 * are merged into per-day records and advance the stored watch sync time; heart-rate bundles are
 * saved as individual samples. getHelper must build the instance, which creates both pipelines and
 * their emitters, before init registers the listener and connects.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.dataflow.HealthData;
import com.normezo.watch.companion.event.HealthDataUpdatedEvent;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.ArraysUtil;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.DateDay;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.dataflow.model.health.HRDataManager;
import com.normezo.watch.dataflow.model.health.HealthDataManager;
import com.normezo.watch.dataflow.model.health.bean.HealthDataItem;
import com.normezo.watch.dataflow.model.health.bean.HealthHRDataItem;
import com.normezo.watch.dataflow.model.health.bean.HealthSummaryItem;
import com.normezo.watch.dataflow.model.health.bean.HealthTransDataItem;
import com.normezo.watch.dataflow.model.health.bean.HealthTransHRItem;
import com.normezo.watch.dataflow.sync.util.HealthDataUtil;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Lazily created singleton whose two emitters are set once, during construction, and then fed from
 * the transport callback.
 */
public class SyncWatchHealthHelper {

    private final static String TAG = "SyncWatch-HealthData";

    /**
     * Per-day health store used to look up and save merged history records.
     */
    private HealthDataManager healthDataManager;

    /**
     * Volatile so the double-checked lock in getHelper never hands out a reference to a partly
     * built instance.
     */
    private static volatile SyncWatchHealthHelper instance;


    /**
     * Set when the constructor subscribes to the history pipeline; dispatchAction pushes history
     * bundles into it.
     */
    private ObservableEmitter<DataBundle> historyEmitter;

    /**
     * Set when the constructor subscribes to the heart-rate pipeline; dispatchAction pushes
     * heart-rate bundles into it.
     */
    private ObservableEmitter<DataBundle> heartRateEmitter;



    /**
     * Only bundles whose key_owner is exactly "com.normezo.watch.health" are handled; all others are
     * dropped before any parsing.
     */
    private Transporter.DataListener dataListener = new Transporter.DataListener() {
        @Override
        public void onDataReceived(TransportDataItem item) {
            DataBundle dataBundle = item.getData();
            String owner = dataBundle.getString("key_owner");
            Log.d(TAG, "Owner : " + owner);
            if (!"com.normezo.watch.health".equals(owner)) {
                return;
            }
            dispatchAction(dataBundle);
        }
    };

    /**
     * Only moves the stored watch sync time forward, and only once the cloud helper is
     * initialised. With a stored value of 1000, an incoming 900 or 0 leaves it unchanged, while
     * 1200 replaces it.
     */
    private void updateWatchSyncTime(int lastSyncTime) {
        if (!SyncCloudHealthHelper.checkIsInitialed()) {
            return;
        }
        int time = Box.getLastWatchHealthDataSyncTime();
        Log.d(TAG, "LastWatchHealthDataSyncTime : " + TimeUtil.formatDateTime(time));
        if (lastSyncTime > 0 && lastSyncTime > time) {
            Box.putWatchHealthDataSyncTime(lastSyncTime);
        }
    }

    /**
     * Outcome of one parse, passed from the map stage to the filter and then to the subscriber;
     * each pipeline sets only its own flag.
     */
    static class SyncResult2 {
        // update heart rate data ?
        private boolean heartRateUpdated;
        // update history data ?
        private boolean historyUpdated;
        // the date to be updated.
        private String updatedDate;

        private SyncResult2() {}
    }

    /**
     * Both pipelines observe on the same single-thread executor, so history and heart-rate bundles
     * are parsed and saved one at a time, in arrival order, off the transport thread.
     */
    private SyncWatchHealthHelper() {
        healthDataManager = HealthDataManager.getManager();

        // creating an singlethread for sync health data.
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // Subscribing at the end of this chain runs the ObservableOnSubscribe right away, so
        // historyEmitter is set before the constructor returns.
        Observable.create(new ObservableOnSubscribe<DataBundle>() {
            @Override
            public void subscribe(ObservableEmitter<DataBundle> e) throws Exception {
                historyEmitter = e;
            }
        }).observeOn(Schedulers.from(executor)).map(new Function<DataBundle, SyncResult2>() {
            @Override
            public SyncResult2 apply(@NonNull DataBundle o) throws Exception {
                return parseHistoryData(o);
            }
        }).filter(new Predicate<SyncResult2>() {
            @Override
            public boolean test(@NonNull SyncResult2 syncResult) throws Exception {
                // Only a result whose last saved date is today passes. As a side effect, it loads
                // today's detail and summary into the cache. A steps value of -1 only means the
                // summary lacked step data, and it is used for the log alone.
                if (syncResult.historyUpdated) {
                    final String updatedDate = syncResult.updatedDate;
                    // avoiding an invalid date.
                    if (!TextUtils.isEmpty(updatedDate)) {
                        final DateDay updatedAt = DateDay.from(updatedDate);
                        final boolean isToday = updatedAt.equals(DateDay.today());
                        if (isToday) {
                            // Load today's detail and summary so they are cached.
                            HealthData.requestDetail(CompanionApplication.getContext(), updatedDate);
                            final HealthSummaryItem summary = HealthData.requestSummary(updatedDate);
                            int steps = -1;
                            if (summary != null && summary.getStep() != null) {
                                steps = summary.getStep().getTotal();
                            }
                            Log.d(TAG, "HealthData Updated : " + updatedDate
                                + ", Steps : " + steps);
                            return true;
                        }
                    }
                }
                return false;
            }
        }).throttleWithTimeout(1, TimeUnit.SECONDS)
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SyncResult2>() {
            @Override
            public void accept(@NonNull SyncResult2 syncResult) throws Exception {
                // Results arrive here only after no newer result has passed the filter for one
                // second, so a burst of history bundles produces a single event for the latest
                // date.
                HealthDataUpdatedEvent event = null;
                if (syncResult.historyUpdated) {
                    event = new HealthDataUpdatedEvent(syncResult.updatedDate);
                }
                if (event != null) {
                    RxBus.get().post(event);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Exceptions thrown while parsing, saving or filtering end up here, where they are
                // logged and reported to Analytics.
                Log.e(TAG, "AcceptStepSleepErr", throwable);
                Analytics.exception(throwable);
            }
        });

        // Same shape as the history pipeline, running on the same executor; subscribing sets
        // heartRateEmitter.
        Observable.create(new ObservableOnSubscribe<DataBundle>() {
            @Override
            public void subscribe(ObservableEmitter<DataBundle> e) throws Exception {
                heartRateEmitter = e;
            }
        }).observeOn(Schedulers.from(executor)).map(new Function<DataBundle, SyncResult2>() {
            @Override
            public SyncResult2 apply(@NonNull DataBundle o) throws Exception {
                return parseHeartRateData(o);
            }
        }).filter(new Predicate<SyncResult2>() {
            @Override
            public boolean test(@NonNull SyncResult2 syncResult) throws Exception {
                // The flag is true when at least one sample in the bundle was saved.
                if (syncResult.heartRateUpdated) {
                    Log.d(TAG, "HeartRate Updated!!");
                    return true;
                }
                return false;
            }
        }).throttleWithTimeout(1, TimeUnit.SECONDS)
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<SyncResult2>() {
            @Override
            public void accept(@NonNull SyncResult2 syncResult) throws Exception {
                HealthDataUpdatedEvent event = null;
                if (syncResult.heartRateUpdated) {
                    // Heart-rate events carry no date; onlyUpdateHR tells listeners that only
                    // heart-rate data changed.
                    event = new HealthDataUpdatedEvent();
                    event.onlyUpdateHR = true;
                }
                if (event != null) {
                    RxBus.get().post(event);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.e(TAG, "AcceptHeartRateErr", throwable);
                Analytics.exception(throwable);
            }
        });
    }

    /**
     * Runs on the transport callback thread and only hands the bundle to an emitter; parsing
     * happens later on the executor. Actions other than the two upload actions are dropped.
     */
    private void dispatchAction(DataBundle dataBundle) {
        final String action = dataBundle.getString("key_action");
        Log.d(TAG, "KeyAction : " + action);
        if ("com.normezo.watch.health.upload_history".equals(action)) {
            historyEmitter.onNext(dataBundle);
        } else if ("com.normezo.watch.health.upload_heartrate".equals(action)) {
            heartRateEmitter.onNext(dataBundle);
        }
    }


    /**
     * Returns a result with both flags false when key_data is empty, cannot be converted, or has
     * no metadata. Otherwise, for each dated metadata entry, it loads or creates that day's record
     * and merges every value's [start, stop] slice into the stored step and heart-rate bytes
     * before saving.
     */
    private SyncResult2 parseHistoryData(DataBundle dataBundle) {
        final SyncResult2 syncResult = new SyncResult2();

        // Parsing Data
        final String keyData = dataBundle.getString("key_data");
        Log.d(TAG, "KeyData : " + keyData);
        if (TextUtils.isEmpty(keyData)) {
            return syncResult;
        }

        HealthTransDataItem transDataItem = HealthDataUtil.transDataToHealthItem(keyData);
        Log.d(TAG, "TransDataItem : " + transDataItem);
        if (transDataItem == null) {
            return syncResult;
        }

        HealthTransDataItem.MetaData[] metaDatas = transDataItem.getMetadata();
        if (metaDatas == null || metaDatas.length <= 0) {
            return syncResult;
        }

        for (HealthTransDataItem.MetaData metaData : metaDatas) {

            final String itemDate = metaData.getDate();
            // avoiding an invalid date.
            if (TextUtils.isEmpty(itemDate)) {
                continue;
            }

            // query exist healthData
            HealthDataItem dataItem = healthDataManager.get(itemDate);
            // No stored record for this date yet, so merging starts from a new record's data.
            if (dataItem == null) {
                dataItem = new HealthDataItem(itemDate);
            }

            byte[] mergedRawData = dataItem.getData();
            byte[] mergedRawDataHeartRate = dataItem.getHeartRateData();



            HealthTransDataItem.MetaDataValue[] valueArray = metaData.getValues();
            for (HealthTransDataItem.MetaDataValue mdv : valueArray) {

                final int start = mdv.getStart();
                final int stop = mdv.getStop();
                // A reversed range stops the whole parse at once. Days saved earlier in this
                // bundle stay saved, and their flags remain in the returned result.
                if (start > stop) {
                    Log.w(TAG, start + ">" + stop);
                    return syncResult;
                }

                byte[] rawData = HealthDataUtil.rawDataToBytes(mdv.getValue());
                Log.d(TAG, "RawData : " + ArraysUtil.toStringHex(rawData));
                byte[] rawDataHeartRate = HealthDataUtil.rawDataToBytes(mdv.getHeartRateData());
                Log.d(TAG, "RawDataHeartRate : " + ArraysUtil.toStringHex(rawDataHeartRate));
                // A missing or empty slice leaves the bytes merged so far unchanged, so one kind
                // of data can be updated without the other.
                if (rawData != null && rawData.length > 0) {
                    // merge rawData.
                    mergedRawData = HealthDataUtil.mergeRawData(rawData, mergedRawData, start, stop);
                    Log.d(TAG, "MergedRawData : " + ArraysUtil.toStringHex(mergedRawData));
                }

                if (rawDataHeartRate != null && rawDataHeartRate.length > 0) {
                    // merge heart rate data.
                    mergedRawDataHeartRate = HealthDataUtil.mergeRawDataHeartRate(rawDataHeartRate, mergedRawDataHeartRate, start, stop);
                    Log.d(TAG, "MergedHeartRateData : " + ArraysUtil.toStringHex(mergedRawDataHeartRate));
                }
            }

            // merge
            dataItem.setData(mergedRawData);
            dataItem.setHeartRateData(mergedRawDataHeartRate);
            dataItem.setSummary(metaData.getSummary());
            dataItem.setDId(transDataItem.getDId());
            // ORing with 3 sets the two lowest bits and keeps every other bit; for example, a
            // stored 4 becomes 7.
            dataItem.setSynced(dataItem.getSynced() | 3);

            final int lastSyncTime = transDataItem.getLastSyncTime();
            Log.d(TAG, "Accept HealthData : " + dataItem.toStringShort()
                + ", LastSyncTime : " + TimeUtil.formatDateTime(lastSyncTime));
            boolean ok = false;
            // A save that throws is treated the same as one that returns false: no cache removal
            // and no sync-time update.
            try {
                ok = healthDataManager.save(dataItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On each successful save the day's cache entry is dropped and the sync time may
            // advance. updatedDate is overwritten each time, so it ends up holding the last saved
            // day.
            if (ok) {
                // remove cache
                HealthData.removeCache(itemDate);
                syncResult.historyUpdated = true;
                syncResult.updatedDate = dataItem.getDate();
                updateWatchSyncTime(lastSyncTime);
            }
        }
        return syncResult;
    }

    /**
     * Converts each transport item to a sample and saves it on its own. A failed save does not
     * stop later items, and heartRateUpdated becomes true if any save succeeds.
     */
    private SyncResult2 parseHeartRateData(DataBundle dataBundle) {
        final SyncResult2 syncResult = new SyncResult2();

        // Parsing Data
        final String keyData = dataBundle.getString("key_data");
        Log.d(TAG, "KeyData : " + keyData);
        if (TextUtils.isEmpty(keyData)) {
            return syncResult;
        }


        HealthTransHRItem[] hrItems = HealthDataUtil.transDataToHRItem(keyData);
        Log.d(TAG, "TransHRItems : " + Arrays.toString(hrItems));
        HRDataManager manager = new HRDataManager();
        if (hrItems == null || hrItems.length <= 0) {
            return syncResult;
        }

        for (HealthTransHRItem hrItem : hrItems) {
            final HealthHRDataItem hrDataItem = new HealthHRDataItem();
            hrDataItem.setHeartRate(HealthDataUtil.rawDataToHeartRate(hrItem.getHeartRateData()));
            hrDataItem.setTimestamp(hrItem.getGeneratedTime());
            hrDataItem.setTimezone(hrItem.getTimeZone());
            hrDataItem.setDId(hrItem.getDeviceId());
            hrDataItem.setDeviceSource(hrItem.getDeviceSource());
            Log.d(TAG, "Accept HeartRate : " + hrDataItem.toStringShort());
            boolean ret = manager.save(hrDataItem);
            if (ret) {
                // The heart-rate cache is cleared after every successful save, so readers reload
                // from storage.
                HealthData.clearCacheHR();
                syncResult.heartRateUpdated = true;
            }
        }

        return syncResult;
    }


    /**
     * Adds this helper's listener to the named transporter, then asks it to connect. Bundles are
     * handled only once the listener is registered.
     */
    public void init(Context ctx) {
        final Transporter transporter = Transporter.get(ctx, "com.normezo.watch.http-support.manager");
        transporter.addDataListener(dataListener);
        transporter.connectTransportService();
    }

    /**
     * Double-checked locking: the unsynchronised check avoids the lock once the instance exists,
     * and the second check inside the lock stops two threads from both building pipelines and
     * executors.
     */
    public static SyncWatchHealthHelper getHelper() {
        if (instance == null) {
            synchronized (SyncWatchHealthHelper.class) {
                if (instance == null) {
                    instance = new SyncWatchHealthHelper();
                }
            }
        }
        return instance;
    }
}
