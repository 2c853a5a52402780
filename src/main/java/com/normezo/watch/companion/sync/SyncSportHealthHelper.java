package com.normezo.watch.companion.sync;

import android.content.Context;

import com.normezo.watch.companion.util.DoLooper;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.DataTransportResult;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import io.reactivex.functions.Function;

/**
 * Asks the watch to upload its records of one type (1 sport, 2 health) and waits until it says it
 * has: the request goes out as SyncSportHealth with the type; the watch answers with
 * SyncSportHealthProgress (TypeIndex, TypeCount, ItemIndex, Description) while it uploads, and
 * SyncSportHealthFinish (Result 1 or 0) at the end. The records themselves arrive through the
 * watch sync helpers. A watch that is not reached or says nothing within the timeout fails.
 */
public class SyncSportHealthHelper extends BaseSyncHelper {
    static final String ACTION_SYNC = "com.normezo.watch.companion.transport.SyncSportHealth";
    static final String ACTION_PROGRESS = "com.normezo.watch.companion.transport.SyncSportHealthProgress";
    static final String ACTION_FINISH = "com.normezo.watch.companion.transport.SyncSportHealthFinish";
    private static final int TIMEOUT_SECONDS = 60;

    private int type;
    private SyncListener listener;
    private volatile boolean finished;
    private volatile boolean result;

    public static SyncSportHealthHelper getHelper(Context context) {
        return (SyncSportHealthHelper) getHelper(context,
                Transporter.get(context, "com.normezo.watch.companion"), SyncSportHealthHelper.class);
    }

    /** The type of the next start: 1 sport, 2 health, 3 both. */
    public SyncSportHealthHelper type(int type) {
        this.type = type;
        return this;
    }

    /** Who hears the next start's progress; null for no one. */
    public SyncSportHealthHelper listen(SyncListener listener) {
        this.listener = listener;
        return this;
    }

    /** The link the next start asks the watch on. */
    SyncSportHealthHelper transporter(Transporter transporter) {
        mTransporter = transporter;
        return this;
    }

    @Override
    protected boolean onStart() {
        final int syncType = type;
        finished = false;
        result = false;
        if (listener != null) {
            listener.onSyncStart(syncType);
        }
        DataBundle bundle = new DataBundle();
        bundle.putInt("SyncType", syncType);
        mTransporter.send(ACTION_SYNC, bundle, new Transporter.DataSendResultCallback() {
            @Override
            public void onResultBack(DataTransportResult sendResult) {
                if (sendResult.getResultCode() != 0) {
                    Log.w(tag(), "Request not sent : " + sendResult.getResultCode());
                    finished = true;
                }
            }
        });
        boolean success = DoLooper.doLoop(new Function<Void, SyncResult>() {
            @Override
            public SyncResult apply(Void aVoid) {
                SyncResult syncResult = new SyncResult();
                syncResult.finish = finished;
                syncResult.success = result;
                return syncResult;
            }
        }, 200, TIMEOUT_SECONDS);
        if (listener != null) {
            listener.onSyncFinish(syncType, success);
        }
        return success;
    }

    @Override
    protected void onDataReceived(String action, DataBundle data) {
        if (!mIsSyncing || data.getInt("SyncType") != type) {
            return;
        }
        if (ACTION_PROGRESS.equals(action)) {
            if (listener != null) {
                listener.onSyncing(type, data.getInt("TypeIndex"), data.getInt("TypeCount"),
                        data.getInt("ItemIndex"), data.getString("Description"));
            }
        } else if (ACTION_FINISH.equals(action)) {
            result = data.getInt("Result") == 1;
            finished = true;
        }
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        listener = null;
        finished = true;
    }

    @Override
    protected String tag() {
        return "SyncSportHealth";
    }

    public interface SyncListener {
        void onSyncStart(int type);

        void onSyncFinish(int type, boolean result);

        void onSyncing(int type, int typeIndex, int typeCount, int itemIndex, String description);
    }
}
