package com.normezo.watch.companion.watchfaces;

import android.app.IntentService;
import android.content.Intent;

import com.normezo.watch.companion.sync.SyncWatchFaceBgHelper;
import com.normezo.watch.util.Log;

/**
 * Sends the watch face files that the face store's page downloads (JsBridgeNativeAPI) to the
 * watch: on UPLOAD_FILE the file at file_data goes over FileTransporter as a background does
 * (SyncWatchFaceBgHelper), one file at a time, each waiting for the watch's answer.
 */
public class WatchFaceServer extends IntentService {
    public static final String ACTION_UPLOAD_FILE = "com.normezo.watch.watchfaces.UPLOAD_FILE";
    private static final String TAG = "WatchFaceServer";
    private static final int SEND_TIMEOUT = 60;

    public WatchFaceServer() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_UPLOAD_FILE.equals(intent.getAction())) {
            return;
        }
        SyncWatchFaceBgHelper helper = SyncWatchFaceBgHelper.getHelper();
        helper.startFileTransporter(this);
        helper.setFilePath(intent.getStringExtra("file_data"));
        Log.i(TAG, "Watch Face Sent : " + helper.syncWFBgToWatch(this, SEND_TIMEOUT));
    }
}
