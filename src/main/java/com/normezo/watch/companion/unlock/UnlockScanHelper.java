package com.normezo.watch.companion.unlock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.normezo.watch.companion.util.Box;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

/**
 * Finds the random Bluetooth address that the watch advertises for screen unlock: the watch tells
 * it on request (ACTION, "RandomAddress") and Box keeps it.
 */
public class UnlockScanHelper {
    static final String ACTION = "com.normezo.watch.companion.transport.UnlockRandomAddress";
    private static final String TAG = "UnlockScanHelper";
    private static UnlockScanHelper sHelper;

    private final Context mContext;
    private final Transporter mTransporter;

    private final Transporter.DataListener mListener = new Transporter.DataListener() {
        @Override
        public void onDataReceived(TransportDataItem item) {
            if (ACTION.equals(item.getAction())) {
                DataBundle data = item.getData();
                Log.d(TAG, "Random Address : " + data.getString("RandomAddress"));
                Box.putWatchRandomAddress(data.getString("RandomAddress"));
            }
        }
    };

    private UnlockScanHelper(Context context) {
        mContext = context.getApplicationContext();
        mTransporter = Transporter.get(mContext, "com.normezo.watch.companion");
        mTransporter.addDataListener(mListener);
    }

    public static synchronized UnlockScanHelper getHelper(Context context) {
        if (sHelper == null) {
            sHelper = new UnlockScanHelper(context);
        }
        return sHelper;
    }

    /** Asks the watch for its random address unless it is known. */
    public void checkHasConnected() {
        if (TextUtils.isEmpty(Box.getWatchRandomAddress())) {
            mTransporter.send(ACTION);
        }
    }

    /** Opens the screen unlock settings once the watch's random address is known. */
    public void checkWatchRandomAddress(Activity activity) {
        if (TextUtils.isEmpty(Box.getWatchRandomAddress())) {
            checkHasConnected();
            Toast.makeText(activity, R.string.unlock_no_random_address, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.startActivity(new Intent().setClassName(activity,
                "com.normezo.watch.companion.unlock.ScreenUnlockActivity"));
    }

    /** Tells the user that screen unlock by the watch went off. */
    public void showCloseUnlockDialog(Activity activity) {
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(1);
        dialog.setMessage(activity.getString(R.string.unlock_closed_tip));
        dialog.setNeutral(activity.getString(com.normezo.watch.companion.R.string.dialog_confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(activity.getFragmentManager(), "UnlockClosed");
    }

    /** Stops listening to the watch. */
    public void release() {
        mTransporter.removeDataListener(mListener);
        synchronized (UnlockScanHelper.class) {
            sHelper = null;
        }
    }
}
