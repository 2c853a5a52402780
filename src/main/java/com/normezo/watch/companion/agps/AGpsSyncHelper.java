/*
 * Downloads A-GPS data through AGpsDataAPI into an app-private file and sends that file to the
 * watch with FileTransporter. One lazily created instance holds the transporter and the sync
 * flags, and startFileTransporter must run before a sync, because without a transporter
 * syncToWatch returns at once. The send result comes back through the file listener, which sets
 * flags that a DoLooper polling function reads until the send ends or the timeout passes. A
 * successful send stores its time in Box under its type, and isSyncNeeded compares that time
 * against a near-daily limit, so only AGPSZIP ever becomes due.
 */
package com.normezo.watch.companion.agps;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.normezo.watch.companion.cloud.api.AGpsDataAPI;
import com.normezo.watch.companion.config.Config;
import com.normezo.watch.companion.sync.SyncResult;
import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.companion.util.DoLooper;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.companion.util.TimeUtil;
import com.normezo.watch.transport.FileTransporter;
import com.normezo.watch.util.Log;
import com.solvodor.iwds.datatransactor.DataTransactor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * A helper to sync data to watch.
 *
 * State Transfer:
 * start -> download data -> send to watch -> finish
 *
 */
public class AGpsSyncHelper {

    private static AGpsSyncHelper instance;
    /**
     * Stops overlapping syncs and lets the listener ignore send results that arrive while no sync
     * is running.
     */
    private boolean syncing;
    /**
     * sendFinished and sendSucceeded are written by the listener and read by the polling function;
     * both are reset at each sync start.
     */
    private boolean sendFinished;
    private boolean sendSucceeded;
    /**
     * The file being sent; a send counts as successful only when the transferred file has this
     * same absolute path.
     */
    private File dataFile;

    private AGpsSyncHelper() {
    }

    private FileTransporter.FileListener fileListener = new FileTransporter.FileListener() {
        @Override
        public void onFileArrived(File file) {
        }

        @Override
        public void onSendFileProgress(int progress) {
        }

        @Override
        public void onReceiveFileProgress(int progress) {
        }

        // Any result ends the wait. It counts as success only when the result code is 0 and the
        // transferred object is dataFile, so a completed send of some other file is treated as a
        // failure.
        @Override
        public void onSendResult(DataTransactor.DataTransactResult result) {
            if(!syncing)
                return;
            sendFinished = true;
            if(result.getResultCode() == 0) {
                File innerDataZip = (File) result.getTransferedObject();
                if(dataFile != null) {
                    if(dataFile.getAbsolutePath().equals(innerDataZip.getAbsolutePath())) {
                        sendSucceeded = true;
                    }
                }
            }
        }
    };

    /**
     * Runs one download and send for type and blocks the caller until the send ends or the timeout
     * passes. failCode 1 means no usable data was downloaded, and 2 means the send failed or timed
     * out. The early aborts return a new SyncResult without setting finish.
     */
    @NonNull
    private SyncResult syncToWatch(Context context, String type, int timeout) {
        SyncResult result = new SyncResult();

        // A second call during a sync returns at once rather than overwriting the shared flags.
        if(syncing) {
            Log.w("AGps-SyncHelper", "Is Already Syncing...Abort!!");
            return result;
        }
        dataFile = getDataFile(context, type);
        if(dataFile == null) {
            Log.w("AGps-SyncHelper", "File to save is Null, Abort!!");
            return result;
        }
        Log.i("AGps-SyncHelper", "Sync To Watch Start : " + type);
        // The flags are reset before anything is sent, so a sendFinished left over from an earlier
        // sync cannot end this wait immediately.
        syncing = true;
        sendFinished = false;
        sendSucceeded = false;

        startTransfer();
        // With no transporter there is nothing to send; syncing is cleared so later calls are not
        // blocked.
        if(transporter == null) {
            syncing = false;
            return result;
        }
        //StartSend data to watch.
        boolean downloadOk = downloadData(context, type, dataFile);
        boolean isSendOk = false;
        if(downloadOk) {
            Log.d("AGps-SyncHelper", "Send Data To Watch Start...");
            transporter.send(dataFile);
            // The function reports finish only after the listener has set sendFinished, and
            // carries sendSucceeded as success. DoLooper's boolean answer becomes isSendOk.
            isSendOk = DoLooper.doLoop(new Function<Void, SyncResult>() {
                @Override
                public SyncResult apply(Void aVoid) {
                    SyncResult result = new SyncResult();
                    if(sendFinished) {
                        result.finish = true;
                        result.success = sendSucceeded;
                    }
                    return result;
                }
            }, 500, timeout);
            if(!isSendOk) {
                result.failCode = 2;
            }
        } else {
            result.failCode = 1;
        }
        syncing = false;

        //Save sync epoch time to box by type.
        if(isSendOk) {
            long currentTimeMillis = System.currentTimeMillis();
            Log.d("AGps-SyncHelper", "Save Sync Time : " + TimeUtil.formatDateTime(currentTimeMillis));
            saveLastSyncTime(type, currentTimeMillis);
        }

        //SendResult
        result.finish = true;
        result.success = isSendOk;

        Log.i("AGps-SyncHelper", "Sync Data To Watch End : " + result);
        return result;
    }

    /**
     * EPHZIP, in any letter case, maps to one file and every other type maps to the other, so each
     * sync of a type overwrites the same file in the app's files directory.
     */
    private File getDataFile(Context context, String type) {
        String fileName;
        if ("EPHZIP".equalsIgnoreCase(type)) {
            fileName = "agps_bep_zip";
        } else {
            fileName = "agps_data_zip";
        }
        return context.getFileStreamPath(fileName);
    }

    private static void saveLastSyncTime(String type, long syncTime) {
        Box.get().put("AGpsSyncTime-" + type, syncTime);
    }

    static boolean hasPendingSync() {
        return isSyncNeeded("AGPSZIP") || isSyncNeeded("EPHZIP");
    }

    /**
     * Writes the downloaded bytes over dataFile. A null download or an IOException leaves haveData
     * false, and the result is then false.
     */
    private boolean downloadData(Context context, String type, @NonNull File dataFile) {
        Log.i("AGps-SyncHelper", "Download Data Start, Save To : " + dataFile);
        byte[] agpsData = AGpsDataAPI.getData(context, type);
        boolean haveData = false;
        if(agpsData != null) {
            OutputStream os = null;
            try {
                os = new FileOutputStream(dataFile);
                os.write(agpsData);
                os.flush();
                haveData = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (os != null)
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }

        // An empty byte array writes without error but leaves a zero-length file, which this
        // rejects.
        boolean downloadSuccess = haveData & (dataFile.length() > 0);

        Log.d("AGps-SyncHelper", "Download Data Success : " + downloadSuccess);
        return downloadSuccess;
    }

    /**
     * Due when minuteBetween, the absolute offset TimeUtil gives for the last stored time, reaches
     * 1410 (24*60 - 30): 1409 is not due, 1410 is. Any type other than AGPSZIP stays false.
     */
    private static boolean isSyncNeeded(String agpsType) {
        long lastAgpsSyncTime = getLastSyncTime(agpsType);
        int minuteBetween = Math.abs(TimeUtil.offsetMinusCurrentToMillis(lastAgpsSyncTime, "LastAGpsSync-" + agpsType));
        boolean outDate = false;
        if ("AGPSZIP".equals(agpsType)) {
            outDate = minuteBetween >= (24 * 60) - 30;
        } else {
            if ("EPHZIP".equals(agpsType)) {
                //Ephemeris data is never synced
                outDate = false;
            }
        }

        Log.d("AGps-SyncHelper", "IsNeedSync : " + agpsType + ", " + outDate);
        return outDate;
    }

    /**
     * Returns 0 when no time has been stored for the type, including after clearLastAGpsSyncTime.
     */
    private static long getLastSyncTime(String type) {
        Box box = Box.get();
        return box.getLong("AGpsSyncTime-" + type, 0L);
    }

    private void startTransfer() {
        if(transporter != null) {
            transporter.start();
        }
    }

    /**
     * With both keys removed, the next due check reads the default of 0 for each type.
     */
    public static void clearLastAGpsSyncTime() {
        Box.get().remove("AGpsSyncTime-AGPSZIP");
        Box.get().remove("AGpsSyncTime-EPHZIP");
    }

    /**
     * Creates the instance on first call; all callers then share its flags and transporter.
     */
    public static AGpsSyncHelper getHelper() {
        if (instance == null) {
            instance = new AGpsSyncHelper();
        }
        return instance;
    }

    private FileTransporter transporter;
    /**
     * The listener is added only when the transporter is first obtained, so repeated calls do not
     * register it twice; start runs on every call.
     */
    public void startFileTransporter(Context context) {
        if(transporter == null) {
            transporter = FileTransporter.getTransporter(context);
            transporter.addFileListener(fileListener);
        }
        startTransfer();
    }

    public SyncResult syncAGpsToWatch(Context context, int timeout) {
        return syncAGpsToWatch(context, timeout, false);
    }

    /**
     * When AGPSZIP is not due, nothing is sent and the result reports success, so "nothing to do"
     * and a sent file both look successful to callers.
     */
    public SyncResult syncAGpsToWatch(Context context, int timeout, boolean syncBasicAGps) {
        SyncResult syncResult = new SyncResult();
        syncResult.success = true;
        if(isSyncNeeded("AGPSZIP")) {
            syncResult = syncToWatch(context, "AGPSZIP", timeout);
        }
        return syncResult;
    }

    /**
     * delay is in seconds, as passed to delaySubscription. The device channel is awaited before
     * syncing, and result toasts appear only in debug builds.
     */
    public Observable<SyncResult> syncAGpsToWatchWithEventObservable(final Context context,
            long delay, final int timeout) {
        Log.i("AGps-SyncHelper", "Sync AGps Data To Watch Async, Delay : "
                + delay + "s, Timeout : " + timeout + "s");
        // Each subscription runs a full sync of its own; if one is already in progress,
        // syncToWatch returns early instead of starting a second transfer.
        return Rx.io(new ObservableOnSubscribe<SyncResult>() {
            @Override
            public void subscribe(ObservableEmitter<SyncResult> e) throws Exception {
                SyncUtil.waitCurrentDeviceChannelAvailable(context);
                e.onNext(syncAGpsToWatch(context, timeout));
            }
        }).observable().delaySubscription(delay, TimeUnit.SECONDS)
                .doOnNext(new Consumer<SyncResult>() {
                    @Override
                    public void accept(SyncResult syncResult) throws Exception {
                        showSyncResult(syncResult);
                    }

                    private void showSyncResult(SyncResult syncResult) {
                        Log.d("AGps-SyncHelper", "OnNext, Success : " + syncResult);
                        if(syncResult.success) {
                            if (Config.isDebug())
                                Toast.makeText(context, "Sync AGps Success", Toast.LENGTH_SHORT).show();
                        } else {
                            if (Config.isDebug())
                                Toast.makeText(context, "Sync AGps Fail", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
