/*
 * Sends one watch-face background file to the watch and blocks until the transfer result arrives
 * or the timeout passes. setFilePath must be called first to choose the file. syncWFBgToWatch then
 * starts the shared file transporter, sends the file, and polls every 500 ms the received and
 * succeeded flags, which the file listener sets from its send-result callback.
 * syncWFBgToWatchObservable runs the same blocking call on an IO thread and emits its one result.
 * The single instance from getHelper holds the file, the transporter and the flags.
 */
package com.normezo.watch.companion.sync;

import android.content.Context;
import android.support.annotation.NonNull;

import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.util.DoLooper;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.transport.FileTransporter;
import com.normezo.watch.util.Log;
import com.solvodor.iwds.datatransactor.DataTransactor;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

import java.io.File;

public class SyncWatchFaceBgHelper {

    private static final String TAG = "SyncHelper-WatchFaceBg";

    private static SyncWatchFaceBgHelper instance;

    private File fileToSend;

    public static SyncWatchFaceBgHelper getHelper() {
        if (instance == null) {
            instance = new SyncWatchFaceBgHelper();
        }
        return instance;
    }

    private FileTransporter fileTransporter;

    private boolean syncing;

    private boolean received;

    private boolean succeeded;

    private SyncWatchFaceBgHelper() {}

    private void startTransporter() {
        if (fileTransporter != null) {
            fileTransporter.start();
        }
    }

    @NonNull
    public SyncResult syncWFBgToWatch(Context context, int timeout) {
        // A sync already running, no bound device, or no file set each returns this result
        // untouched, with finish and success false; past those checks finish is always true, and
        // failCode becomes 2 when the loop returns false.
        SyncResult result = new SyncResult();

        if (syncing) {
            Log.w(TAG, "Is already syncing, Abort!!");
            return result;
        }

        if (!DeviceManager.getManager(context).hasBoundDevice()) {
            Log.d(TAG, "No bound device, Abort!!");
            return result;
        }

        if (fileToSend == null) {
            Log.w(TAG, "File to save is Null, Abort!!");
            return result;
        }

        Log.i(TAG, "Sync Data To Watch Start...");

        syncing = true;
        // Both flags are cleared before sending, so values left over from an earlier transfer
        // cannot end this wait.
        received = false;
        succeeded = false;

        startFileTransporter(context);

        Log.d(TAG, "Send Data To Watch Start...");

        fileTransporter.send(fileToSend);

        boolean isOk = DoLooper.doLoop(new Function<Void, SyncResult>() {
            @Override
            public SyncResult apply(Void aVoid) {
                return evaluate(aVoid);
            }

            public SyncResult evaluate(Void aVoid) {
                SyncResult result = new SyncResult();
                if (received) {
                    result.finish = true;
                    result.success = succeeded;
                }
                return result;
            }
        }, 500, timeout);

        if (!isOk) {
            result.failCode = 2;
        }

        syncing = false;

        result.finish = true;
        result.success = isOk;

        Log.i(TAG, "Sync Data To Watch End : " + result);

        return result;
    }

    public void setFilePath(String path) {
        this.fileToSend = new File(path);
    }

    public void startFileTransporter(Context context) {
        // The listener is added only when the transporter is first obtained, so repeated calls do
        // not register it twice; start runs on every call.
        if (fileTransporter == null) {
            fileTransporter = FileTransporter.getTransporter(context);
            fileTransporter.addFileListener(fileListener);
        }
        startTransporter();
    }

    public Observable<SyncResult> syncWFBgToWatchObservable(final Context context, final int timeout) {
        Log.i(TAG, "Sync Watch Face Bg To Watch Async, Timeout : " + timeout + "s");
        return Rx.io(new ObservableOnSubscribe<SyncResult>() {
            @Override
            public void subscribe(ObservableEmitter<SyncResult> emitter) {
                SyncResult result = syncWFBgToWatch(context, timeout);
                emitter.onNext(result);
            }
        }).observable();
    }

    private FileTransporter.FileListener fileListener = new FileTransporter.FileListener() {
        @Override
        public void onFileArrived(File file) {
        }

        @Override
        public void onSendFileProgress(int i) {

        }

        @Override
        public void onReceiveFileProgress(int i) {

        }

        @Override
        public void onSendResult(DataTransactor.DataTransactResult dataTransactResult) {
            // Results that arrive while no sync is running are ignored. Code 0 counts as success
            // only when the transferred file has the same absolute path as fileToSend. Any other
            // result still sets received, which ends the wait with failure.
            if (syncing) {
                received = true;
                if (dataTransactResult.getResultCode() == 0) {
                    File file = (File) dataTransactResult.getTransferedObject();
                    if (fileToSend != null && fileToSend.getAbsolutePath().equals(file.getAbsolutePath())) {
                        succeeded = true;
                    }
                }
            }
        }
    };
}
