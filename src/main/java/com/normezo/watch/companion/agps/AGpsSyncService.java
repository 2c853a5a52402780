/*
 * Schedules and runs a periodic push of AGPS data to the bound watch. scheduleSync sets a
 * repeating wakeup alarm that starts this service one minute from now and then every hour, and
 * cancelSync removes that alarm and stops the service. On each start, onStartCommand checks for a
 * bound device and a pending sync, subscribes to the helper's sync observable, and stops itself
 * when the sync emits a result or fails, or at once if nothing is pending. The static alarmIntent
 * keeps the last scheduled PendingIntent so a later call can cancel it.
 */
package com.normezo.watch.companion.agps;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.sync.SyncResult;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.util.Log;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Calendar;

public class AGpsSyncService extends Service {
    private static final String LOG_TAG = "AGps-Sync-Service";

    /**
     * Shared by scheduleSync and cancelSync; null when this process holds no scheduled alarm.
     */
    private static PendingIntent alarmIntent = null;

    private AGpsSyncHelper helper;
    /**
     * The running sync, disposed before a new one starts and in onDestroy.
     */
    private Disposable syncSubscription;

    /**
     * The alarm is cancelled only if this process still holds it, but the service is stopped in
     * every case, and its onDestroy then disposes any running sync.
     */
    public static void cancelSync(Context context) {
        Log.i(LOG_TAG, "Cancel Sync : " + alarmIntent);
        if (alarmIntent != null) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(alarmIntent);
            alarmIntent = null;
        }

        Intent intent = new Intent(context,AGpsSyncService.class);
        context.stopService(intent);
    }

    /**
     * The from argument is only logged. Without a bound device no alarm is set and any earlier
     * alarm stays as it was.
     */
    public static void scheduleSync(Context context, String from) {
        Log.i(LOG_TAG, "Schedule Sync, From : " +  from);
        if (!DeviceManager.getManager(context).hasBoundDevice()) {
            Log.d(LOG_TAG, "No bound device, Abort!!");
            return;
        }

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AGpsSyncService.class);
        intent.putExtra("FromWhere","AlarmManager");
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on each call and
        // only refreshes its extras.
        PendingIntent pi = PendingIntent.getService(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        // An earlier alarm is cancelled before the new one is stored, so only one repeating alarm
        // remains.
        if (alarmIntent != null) {
            am.cancel(alarmIntent);
            alarmIntent = null;
        }
        alarmIntent = pi;

        // The first run is one minute from now, then every 3,600,000 ms; called at 10:00 it fires
        // at 10:01, 11:01, 12:01 and so on, waking the device each time.
        Calendar calendar = Calendar.getInstance();
        final int alarmDelay = 1; // 1min
        calendar.add(Calendar.MINUTE, alarmDelay);
        Log.d(LOG_TAG, "Schedule At : " + TimeUtil.formatDateTime(calendar.getTimeInMillis()));
        final long interval = 60 * 60 * 1000; // 60 min
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pi);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(LOG_TAG, "Service OnBind!!");

        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(LOG_TAG, "Service OnCreate!!");

        // The helper must be set here because onStartCommand, which always runs after onCreate,
        // uses it.
        helper = AGpsSyncHelper.getHelper();
        // the file channel that takes the AGPS file to the watch
        helper.startFileTransporter(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "Service OnDestroy!!");

        if (syncSubscription != null) {
            syncSubscription.dispose();
            syncSubscription = null;
        }

        helper = null;

        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);

        Log.d(LOG_TAG, "Service OnRebind!!");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the service, so fromWhere then stays null.
        String fromWhere = null;
        if (intent != null)
            fromWhere = intent.getStringExtra("FromWhere");

        Log.d(LOG_TAG, "Service OnStartCommand, From : " +  fromWhere);
        if (!DeviceManager.getManager(this).hasBoundDevice()) {
            Log.d(LOG_TAG, "No bound device, Abort!!");
            // With no bound device the service returns without stopping itself or starting a sync.
            return super.onStartCommand(intent, flags, startId);
        }

        if (AGpsSyncHelper.hasPendingSync()) {
            // A new start while a sync is running drops the old subscription, so only one sync
            // runs at a time.
            if (syncSubscription != null) {
                syncSubscription.dispose();
                syncSubscription = null;
            }

            // Each emitted SyncResult stops the service through onSyncFinished, and an error stops
            // it too, so the service ends with the sync.
            syncSubscription =  helper.syncAGpsToWatchWithEventObservable(this, 0L, 60).subscribe(new Consumer<SyncResult>() {
                public void onSyncFinished(@NonNull SyncResult syncResult) {
                    Log.i(LOG_TAG, "SyncFinish, StopSelf!!");
                    stopSelf();
                }

                @Override
                public void accept(@NonNull SyncResult syncResult) throws Exception {
                    onSyncFinished(syncResult);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Exception {
                    Log.i(LOG_TAG, "SyncError : " + throwable + ", StopSelf!!");
                    stopSelf();
                }
            });
        } else {
            Log.i(LOG_TAG, "NoNeedSync, StopSelf!!");
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(LOG_TAG, "Service OnUnbind!!");

        return super.onUnbind(intent);
    }
}
