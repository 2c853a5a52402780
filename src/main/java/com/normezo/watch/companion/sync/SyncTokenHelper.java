package com.normezo.watch.companion.sync;

import android.content.Context;

import com.normezo.passport.entity.Token;
import com.normezo.watch.companion.cloud.Cloud;
import com.normezo.watch.companion.util.Box;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportResult;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

/**
 * Gives the watch the user's cloud token, so that it can call the cloud itself (over the phone's
 * HTTP support). Not on the main thread: the token may be renewed first.
 */
public class SyncTokenHelper {
    private static final String TAG = "Sync-Token";
    private static final String KEY_SENT_TOKEN = "WatchAppToken";

    /** Sends the token unless it is the one sent last (force sends it anyway); none signed in, none sent. */
    public static void syncTokenToWatch(Context context, Transporter transporter, boolean force) {
        Token token = Cloud.getToken();
        if (token == null) {
            Log.w(TAG, "No Token, Abort!!");
            return;
        }
        final String appToken = token.getAccessToken();
        if (!force && appToken.equals(Box.get().getString(KEY_SENT_TOKEN))) {
            Log.d(TAG, "Token already on the watch");
            return;
        }
        DataBundle bundle = new DataBundle();
        bundle.putString("AppToken", appToken);
        bundle.putString("UID", token.getUid());
        transporter.send("com.normezo.watch.companion.transport.SyncToken", bundle, new Transporter.DataSendResultCallback() {
            @Override
            public void onResultBack(DataTransportResult result) {
                if (result.getResultCode() == 0) {
                    Box.get().put(KEY_SENT_TOKEN, appToken);
                }
            }
        });
    }
}
