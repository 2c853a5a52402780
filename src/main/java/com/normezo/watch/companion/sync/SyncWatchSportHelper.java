/*
 * Receives sport data bundles from the watch transport and saves the new ones locally. Bundles
 * from the two accepted owners are pushed through an Rx emitter into a pipeline that runs on one
 * background thread. There each bundle is routed by its action to a handler for details,
 * summaries, sport load or VO2max. A history-updated event is posted on the main thread once
 * accepted summaries stop arriving for two seconds. getHelper() builds and subscribes the
 * pipeline, and init() must then be called so that bundles start to flow.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.watch.companion.sport.event.SportHistoryUpdatedEvent;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.dataflow.model.firstbeat.SportLoadManager;
import com.normezo.watch.dataflow.model.firstbeat.VO2maxManager;
import com.normezo.watch.dataflow.model.firstbeat.bean.SportLoadDataItem;
import com.normezo.watch.dataflow.model.firstbeat.bean.VO2maxDataItem;
import com.normezo.watch.dataflow.model.sport.SportDetailManager;
import com.normezo.watch.dataflow.model.sport.SportSummaryManager;
import com.normezo.watch.dataflow.model.sport.bean.SportDetail;
import com.normezo.watch.dataflow.model.sport.bean.SportSummary;
import com.normezo.watch.dataflow.sync.util.FirstbeatUtil;
import com.normezo.watch.dataflow.sync.util.SportDataUtil;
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

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SyncWatchSportHelper {

    private static final String TAG = "SyncWatch-SportData";

    private static volatile SyncWatchSportHelper instance = null;

    /**
     * The pipeline is subscribed here, and that subscription runs the create callback at once,
     * which stores the emitter before any listener can call it.
     */
    private SyncWatchSportHelper() {
        // One thread handles bundles in arrival order, so the lookup-then-save steps in the
        // handlers never overlap one another.
        ExecutorService singleThread = Executors.newSingleThreadExecutor();
        Observable<DataBundle> observable = Observable.create(new ObservableOnSubscribe<DataBundle>() {
            @Override
            public void subscribe(ObservableEmitter<DataBundle> emitter) throws Exception {
                SyncWatchSportHelper.this.emitter = emitter;
            }
        });
        observable.observeOn(Schedulers.from(singleThread))
                .map(new Function<DataBundle, SyncResult2>() {
                    @Override
                    public SyncResult2 apply(@NonNull DataBundle dataBundle) throws Exception {
                        try {
                            return handleBundle(dataBundle);
                        } catch (Exception e) {
                            // A bundle that fails is skipped so later bundles are still handled.
                            Log.e(TAG, "AcceptSportDataErr", e);
                            Analytics.exception(e);
                            // An empty result has summaryAccepted false, so the filter below drops
                            // it and no event is posted.
                            return new SyncResult2();
                        }
                    }
                })
                .filter(new Predicate<SyncResult2>() {
                    @Override
                    public boolean test(@NonNull SyncResult2 syncResult) throws Exception {
                        return syncResult.summaryAccepted;
                    }
                })
                .throttleWithTimeout(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SyncResult2>() {
                    @Override
                    public void accept(@NonNull SyncResult2 syncResult) throws Exception {
                        SportHistoryUpdatedEvent event = null;
                        if (syncResult.summaryAccepted) {
                            event = new SportHistoryUpdatedEvent();
                        }
                        if (event != null) {
                            RxBus.get().post(event);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // An error that reaches this consumer ends the subscription, and bundles
                    // emitted after that are not handled.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "AcceptSportDataErr", throwable);
                        Analytics.exception(throwable);
                    }
                });
    }

    /**
     * Runs on the transport's calling thread and only hands the bundle on; observeOn moves the
     * work to the single background thread.
     */
    private Transporter.DataListener dataListener = new Transporter.DataListener() {
        @Override
        public void onDataReceived(TransportDataItem transportDataItem) {
            DataBundle bundle = transportDataItem.getData();

            String owner = bundle.getString("key_owner");
            Log.d(TAG, "Owner : " + owner);
            // Bundles from any other owner, or with no owner, are dropped before they reach the
            // pipeline.
            if (!"com.normezo.watch.sport".equals(owner)
                    && !"com.normezo.watch.newsport".equals(owner)) {
                return;
            }

            Log.d(TAG, "OnDataReceived : " + transportDataItem);
            emitter.onNext(bundle);
        }
    };

    /**
     * Set once by the create callback in the constructor and used by the listener for every
     * accepted bundle.
     */
    private ObservableEmitter<DataBundle> emitter;

    /**
     * Only summaryAccepted is read by the pipeline; it decides whether a history event follows.
     */
    static class SyncResult2 {
        private boolean summaryAccepted;
        private SportSummary summary;

        private boolean detailAccepted;
        private SportDetail detail;
    }

    /**
     * An unknown or missing action falls through and returns an empty result, so the bundle is
     * ignored.
     */
    private SyncResult2 handleBundle(DataBundle bundle) {
        SyncResult2 result = new SyncResult2();

        String keyAction = bundle.getString("key_action");
        Log.d(TAG, "KeyAction : " + keyAction);
        if ("com.normezo.watch.sport.upload_detail".equals(keyAction)) {
            result = handleDetail(bundle);
        } else if ("com.normezo.watch.sport.upload_summary".equals(keyAction)) {
            result = handleSummary(bundle);
        } else if ("com.normezo.watch.sport.upload_sport_tha_info_config".equals(keyAction)) {
            result = handleSportLoad(bundle);
        } else if ("com.normezo.watch.sport.upload_vo2_max_config".equals(keyAction)) {
            result = handleVO2max(bundle);
        }

        return result;
    }

    /**
     * A detail is identified by its track id and source. A record already stored under that pair
     * is left as it is and is not overwritten.
     */
    private SyncResult2 handleDetail(DataBundle bundle) {
        SyncResult2 result = new SyncResult2();
        String keyData = bundle.getString("key_data");
        Log.d(TAG, "KeyData : " + keyData);
        if (TextUtils.isEmpty(keyData)) {
            return result;
        }

        SportDetail newItem = SportDataUtil.transDataToDetailItem(keyData);
        if (newItem != null) {
            // Items without a positive track id or without a source are discarded, since they
            // cannot be checked for duplicates.
            if (newItem.getTrackid() > 0 && !TextUtils.isEmpty(newItem.getSource())) {
                SportDetail exist = SportDetailManager.getManager().get(newItem.getTrackid(), newItem.getSource());
                if (exist == null) {
                    result.detailAccepted = true;
                    result.detail = newItem;
                    // The synced flag is set on the object before save, so the stored record
                    // carries it.
                    result.detail.setSynced(3);
                    SportDetailManager.getManager().save(newItem);
                    Log.d(TAG, "Accept SportDetail : " + newItem.getTrackid());
                }
            }
        }
        return result;
    }

    /**
     * A summary is identified by track id, source and type, and all three must be set (track id
     * and type above zero). Only a summary not yet stored counts as accepted and can trigger the
     * history event.
     */
    private SyncResult2 handleSummary(DataBundle bundle) {
        SyncResult2 result = new SyncResult2();
        String keyData = bundle.getString("key_data");
        Log.d(TAG, "KeyData : [" + keyData + "]");
        if (TextUtils.isEmpty(keyData)) {
            return result;
        }

        SportSummary newItem = SportDataUtil.transDataToSummaryItem(keyData);
        if (newItem != null) {
            if (newItem.getTrackid() > 0 && !TextUtils.isEmpty(newItem.getSource()) && newItem.getType() > 0) {
                SportSummary exist = SportSummaryManager.getManager().get(newItem.getTrackid(), newItem.getSource(), newItem.getType());
                if (exist == null) {
                    result.summaryAccepted = true;
                    result.summary = newItem;
                    result.summary.setSynced(3);
                    SportSummaryManager.getManager().save(result.summary);
                    Log.d(TAG, "Accept SportSummary : " + newItem.getTrackid());
                }
            }
        }
        return result;
    }

    /**
     * The record for a date is replaced only when the incoming updateTime is strictly newer. With
     * a stored 100, an incoming 150 is saved and an incoming 100 is not. The result stays empty,
     * so this save never posts a history event.
     */
    private SyncResult2 handleSportLoad(DataBundle bundle) {
        SyncResult2 result = new SyncResult2();
        String keyData = bundle.getString("key_data");
        Log.d(TAG, "KeyData : [" + keyData + "]");
        if (TextUtils.isEmpty(keyData)) {
            return result;
        }

        SportLoadDataItem newItem = FirstbeatUtil.transDataToSportLoad(keyData);
        if (newItem != null && !TextUtils.isEmpty(newItem.getDate())) {
            SportLoadDataItem exist = SportLoadManager.getManager().get(newItem.getDate());
            if (exist == null || exist.getUpdateTime() < newItem.getUpdateTime()) {
                SportLoadManager.getManager().save(newItem);
                Log.d(TAG, "Accept SportLoad : " + newItem.getDate());
            }
        }
        return result;
    }

    /**
     * Uses the same per-date rule as handleSportLoad: save when nothing is stored for the date or
     * the incoming updateTime is greater. The returned result is always empty.
     */
    private SyncResult2 handleVO2max(DataBundle bundle) {
        SyncResult2 result = new SyncResult2();
        String keyData = bundle.getString("key_data");
        Log.d(TAG, "KeyData : [" + keyData + "]");
        if (TextUtils.isEmpty(keyData)) {
            return result;
        }

        VO2maxDataItem newItem = FirstbeatUtil.transDataToVO2max(keyData);
        if (newItem != null && !TextUtils.isEmpty(newItem.getDate())) {
            VO2maxDataItem exist = VO2maxManager.getManager().get(newItem.getDate());
            if (exist == null || exist.getUpdateTime() < newItem.getUpdateTime()) {
                VO2maxManager.getManager().save(newItem);
                Log.d(TAG, "Accept VO2max : " + newItem.getDate());
            }
        }
        return result;
    }

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the second
     * null check stops two threads from each building a pipeline.
     */
    public static SyncWatchSportHelper getHelper() {
        if (instance == null) {
            synchronized (SyncWatchSportHelper.class) {
                if (instance == null) {
                    instance = new SyncWatchSportHelper();
                }
            }

        }

        return instance;
    }

    /**
     * Registers the listener and connects to the transport service. Bundles can arrive only after
     * this call.
     */
    public void init(Context context) {
        Transporter transporter = Transporter.get(context, "com.normezo.watch.http-support.manager");
        transporter.addDataListener(dataListener);
        transporter.connectTransportService();
    }
}
