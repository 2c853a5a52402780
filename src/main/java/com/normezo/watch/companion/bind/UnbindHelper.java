package com.normezo.watch.companion.bind;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.normezo.watch.companion.cloud.api.DeviceBindAPI;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.hmwatchmanager.view.AlertDialogFragment;
import com.normezo.watch.transport.DataTransportResult;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

/**
 * Unbinds a watch after the user confirms: a connected watch is told first (it resets), then the
 * cloud forgets the binding, then the app (BindUtil.removeBoundDevice posts DeviceUnboundEvent).
 */
public final class UnbindHelper {
    private static final String TAG = "Unbind-Helper";
    private static AlertDialogFragment sProgressDialog;

    private UnbindHelper() {
    }

    public static void showUnbindConfirmDialog(final Activity activity, final Device device,
                                               final Transporter transporter) {
        final boolean connected = device.isConnected();
        final AlertDialogFragment dialog = AlertDialogFragment.newInstance(0);
        dialog.setMessage(activity.getString(connected ? R.string.unbind_confirm_message
                : R.string.unbind_disconnected_confirm_message));
        dialog.setConfirm(activity.getString(R.string.unbind), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Analytics.event(activity, connected ? Analytics.EVENT_UNBIND_CONFIRM
                        : Analytics.EVENT_DISCONNECTED_UNBIND_CONFIRM);
                unbind(activity, device, transporter);
            }
        });
        dialog.setCancel(activity.getString(com.normezo.watch.companion.R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(activity.getFragmentManager(), "UnbindConfirm");
    }

    private static void unbind(final Activity activity, final Device device, Transporter transporter) {
        Log.i(TAG, "Unbind : " + device);
        AlertDialogFragment progress = AlertDialogFragment.newInstance(2);
        progress.setMessage(activity.getString(R.string.unbinding));
        progress.setCancelable(false);
        progress.show(activity.getFragmentManager(), "Unbinding");
        sProgressDialog = progress;
        if (device.isConnected()) {
            SyncUtil.syncUnbindToWatch(transporter, new Transporter.DataSendResultCallback() {
                @Override
                public void onResultBack(DataTransportResult result) {
                    Log.d(TAG, "Watch told, result : " + result.getResultCode());
                    unbindFromCloud(activity, device);
                }
            });
        } else {
            unbindFromCloud(activity, device);
        }
    }

    private static void unbindFromCloud(Activity activity, final Device device) {
        final Context context = activity.getApplicationContext();
        Rx.io(new Runnable() {
            @Override
            public void run() {
                final boolean deleted = DeviceBindAPI.deleteDeviceBindInfo(context, device.getCpuId());
                Rx.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        if (deleted) {
                            BindUtil.removeBoundDevice(context, device.address());
                        } else {
                            Toast.makeText(context, R.string.unbind_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).safeSubscribe();
    }

    private static void dismissProgress() {
        if (sProgressDialog != null && sProgressDialog.isAdded()) {
            sProgressDialog.dismissAllowingStateLoss();
        }
        sProgressDialog = null;
    }

    /** Forgets the progress dialog of a screen that is going away (it goes with the screen). */
    public static void release() {
        sProgressDialog = null;
    }
}
