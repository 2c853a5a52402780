package com.normezo.watch.companion.sync;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.normezo.watch.companion.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

/**
 * Getting the watch's records to the phone before the account goes (logout), and telling the
 * user when that failed.
 */
public class SyncManager {
    private static SyncManager instance;

    public static synchronized SyncManager getManager() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    /** Has the watch upload its health and sport records over transporter; true once it has. */
    public boolean backupFromWatch(Context context, Transporter transporter) {
        boolean success = SyncSportHealthHelper.getHelper(context).transporter(transporter).type(3).listen(null).start();
        Log.i("SyncManager", "Backup From Watch : " + success);
        return success;
    }

    /** A dialog with message: confirm goes on with confirmText, cancel stops. */
    public static void showSyncFailedTip(Activity activity, String message, String confirmText,
                                         final View.OnClickListener confirm, final View.OnClickListener cancel) {
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(0);
        dialog.setMessage(message);
        dialog.setConfirm(confirmText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                confirm.onClick(v);
            }
        });
        dialog.setCancel(activity.getString(R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                cancel.onClick(v);
            }
        });
        dialog.setCancelable(false);
        dialog.show(activity.getFragmentManager(), "SyncFailedTip");
    }
}
