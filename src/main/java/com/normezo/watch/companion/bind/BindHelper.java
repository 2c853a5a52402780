package com.normezo.watch.companion.bind;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.normezo.watch.companion.cloud.api.DeviceBindAPI;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.sync.SyncDeviceInfoHelper;
import com.normezo.watch.companion.sync.SyncUtil;
import com.normezo.watch.companion.util.Analytics;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.AndroidPermissions;
import com.normezo.watch.util.Log;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Binds the watch whose QR code the user scanned to the account: shows the binding tip and the
 * scan, asks the watch at the scanned address for its info (SyncDeviceInfoHelper.ACTION), records
 * the binding in the cloud, makes the watch the main device and gives it the user's id, time and
 * profile. Screens listen to its state as Consumer&lt;Integer&gt;:
 * positive while binding, STATE_FINISH when bound, the other negatives when it failed.
 */
public class BindHelper {
    public static final int STATE_NONE = 0;
    public static final int STATE_START = 1;
    public static final int STATE_BINDING = 2;
    public static final int STATE_FAIL_NO_ANSWER = -1;
    public static final int STATE_FAIL_PERMISSION = -2;
    public static final int STATE_FAIL_CLOUD = -3;
    /** The watch that answered is not the one whose address the scan read. */
    public static final int STATE_FAIL_NOT_SCANNED = -4;
    public static final int STATE_FINISH = -6;

    /** How long the watch has to answer. */
    static final long ANSWER_TIMEOUT_MS = 30000;
    private static final String TAG = "Bind-Helper";
    private static final BindHelper HELPER = new BindHelper();

    private final List<Consumer<Integer>> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    /** The screen that started binding, until the binding tip is open. */
    private Activity mStarter;
    private Transporter mTransporter;
    private int mState = STATE_NONE;
    /** The watch whose binding is being recorded in the cloud. */
    private Device mBindingDevice;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            Log.w(TAG, "The watch did not answer!!");
            end(STATE_FAIL_NO_ANSWER);
        }
    };

    private final Transporter.DataListener mInfoListener = new Transporter.DataListener() {
        @Override
        public void onDataReceived(final TransportDataItem item) {
            if (SyncDeviceInfoHelper.ACTION.equals(item.getAction())) {
                Rx.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        onWatchAnswered(item.getData());
                    }
                });
            }
        }
    };

    /** Asks the watch once the transport service is bound, if binding is waiting for it. */
    private final Transporter.ServiceConnectionListener mAskOnConnect = new Transporter.ServiceConnectionListener() {
        @Override
        public void onServiceConnected(Bundle bundle) {
            if (mState == STATE_START) {
                mTransporter.send(SyncDeviceInfoHelper.ACTION);
            }
        }

        @Override
        public void onServiceConnectionFailed(Transporter.ConnectionResult result) {
        }

        @Override
        public void onServiceDisconnected(Transporter.ConnectionResult result) {
        }
    };

    private BindHelper() {
    }

    public static BindHelper getHelper() {
        return HELPER;
    }

    /**
     * Starts binding unless it is under way. Bluetooth and the network must be on (else
     * InitialState shows a tip), and the location permission granted (else it is asked for with
     * request code 1, whose result comes back through onRequestLocationPermissionResult). Then
     * the binding tip leads to the scan, which saves the watch's address and calls bind.
     */
    public void start(Activity activity) {
        if (mState > 0) {
            Log.w(TAG, "Binding already, state : " + mState);
            return;
        }
        mContext = activity.getApplicationContext();
        mStarter = activity;
        if (!InitialState.environmentVerifyForBinding(activity)) {
            return;
        }
        if (!AndroidPermissions.checkGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        toBindingTip();
    }

    private void toBindingTip() {
        InitialState.toBindingTip(mStarter, false);
        mStarter = null;
    }

    /** The answer to the location permission request that start made. */
    public static void onRequestLocationPermissionResult(int[] grantResults) {
        if (HELPER.mStarter == null || HELPER.mState > 0) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            HELPER.toBindingTip();
        } else {
            HELPER.end(STATE_FAIL_PERMISSION);
        }
    }

    /** Asks the watch whose address the scan saved for its info. */
    public void bind() {
        Log.i(TAG, "Ask the watch for its info");
        InitialState.BindingState.start();
        setState(STATE_START);
        if (mTransporter == null) {
            mTransporter = Transporter.get(mContext, "com.normezo.watch.companion");
            mTransporter.addServiceConnectionListener(mAskOnConnect);
        }
        mTransporter.addDataListener(mInfoListener);
        mTransporter.connectTransportService();
        if (mTransporter.isTransportServiceConnected()) {
            mTransporter.send(SyncDeviceInfoHelper.ACTION);
        }
        mHandler.postDelayed(mTimeout, ANSWER_TIMEOUT_MS);
    }

    private void onWatchAnswered(DataBundle info) {
        String address = info.getString("Address");
        if (mState != STATE_START || TextUtils.isEmpty(address)) {
            return;
        }
        if (!address.equalsIgnoreCase(InitialState.BindingState.getSavedBindingDevice())) {
            Log.w(TAG, "Not the scanned watch : " + address);
            end(STATE_FAIL_NOT_SCANNED);
            return;
        }
        mHandler.removeCallbacks(mTimeout);
        mTransporter.removeDataListener(mInfoListener);
        final Device device = new Device(address, System.currentTimeMillis());
        SyncDeviceInfoHelper.fillInfo(device, info);
        device.setLastBindingPlatform("android");
        mBindingDevice = device;
        InitialState.BindingState.pairConfirmed();
        InitialState.BindingState.pairSuccess();
        setState(STATE_BINDING);
        Log.i(TAG, "The watch answered : " + device);

        Rx.io(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                emitter.onNext(DeviceBindAPI.postDeviceBindInfo(mContext, device));
            }
        }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean recorded) {
                if (mState != STATE_BINDING || mBindingDevice != device) {
                    return;
                }
                if (!recorded) {
                    end(STATE_FAIL_CLOUD);
                    return;
                }
                device.setSyncedToCloud(true);
                BindUtil.addBoundDevice(mContext, device);
                SyncUtil.syncUIDToWatch(mContext, mTransporter);
                SyncUtil.syncSystemTimeToWatch(mTransporter);
                SyncUtil.syncUserInfoToWatch(mContext, mTransporter);
                Analytics.event(mContext, Analytics.EVENT_BIND_SUCCESSFUL);
                end(STATE_FINISH);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                Log.w(TAG, "Bind failed", e);
                if (mState != STATE_BINDING || mBindingDevice != device) {
                    return;
                }
                end(STATE_FAIL_CLOUD);
            }
        });
    }

    /** Tells the listeners the outcome and gets ready for the next binding. */
    private void end(int state) {
        mHandler.removeCallbacks(mTimeout);
        if (mTransporter != null) {
            mTransporter.removeDataListener(mInfoListener);
        }
        if (state == STATE_FINISH) {
            InitialState.BindingState.finish();
        } else {
            InitialState.BindingState.cancel();
            InitialState.BindingState.fail(state);
            if (mContext != null) {
                Toast.makeText(mContext, R.string.bind_failed, Toast.LENGTH_LONG).show();
            }
        }
        setState(state);
        mState = STATE_NONE;
    }

    private void setState(int state) {
        Log.d(TAG, "State : " + state);
        mState = state;
        notifyStateChangedUI();
    }

    /** Adds ui as a listener (if new) and tells it the current state. */
    public void notifyStateChangedUI(Consumer<Integer> ui) {
        if (!mListeners.contains(ui)) {
            mListeners.add(ui);
        }
        tell(ui, mState);
    }

    /** Tells every listener the current state. */
    public void notifyStateChangedUI() {
        for (Consumer<Integer> ui : mListeners) {
            tell(ui, mState);
        }
    }

    private static void tell(Consumer<Integer> ui, int state) {
        try {
            ui.accept(state);
        } catch (Exception e) {
            Log.w(TAG, "Listener failed", e);
        }
    }

    public void removeCallbackUI(Consumer<Integer> ui) {
        mListeners.remove(ui);
    }

    /** Gives up a binding under way (the user chose to bind later). */
    public void release() {
        mHandler.removeCallbacks(mTimeout);
        if (mTransporter != null) {
            mTransporter.removeDataListener(mInfoListener);
        }
        if (mState > 0) {
            InitialState.BindingState.cancel();
        }
        mBindingDevice = null;
        mState = STATE_NONE;
    }
}
