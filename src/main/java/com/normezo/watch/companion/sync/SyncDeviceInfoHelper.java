package com.normezo.watch.companion.sync;

import android.content.Context;
import android.text.TextUtils;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.event.DeviceResetEvent;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the bound watch's info (model, ROM build, SN, CPU id) as the watch reports it: asked for
 * whenever the watch link comes up, and heard on the companion channel. The watch answers ACTION
 * with "Address", "SN", "ModelNumber", "BuildNumber" and "ExtraInfo" (its extra info JSON: "hmModel",
 * "hmBuildNum", "cpuId", "v"). When the watch sends the unbind action itself, it was reset: a
 * DeviceResetEvent tells the app.
 */
public class SyncDeviceInfoHelper {
    public static final String ACTION = "com.normezo.watch.companion.transport.SyncDeviceInfo";
    private static final String ACTION_UNBIND = "com.normezo.watch.companion.transport.Unbind";
    private static final String TAG = "SyncDeviceInfoHelper";
    private static SyncDeviceInfoHelper sHelper;

    private final Context mContext;
    private final Transporter mTransporter;

    private final Transporter.ChannelListener mChannelListener = new Transporter.ChannelListener() {
        @Override
        public void onChannelChanged(boolean connected) {
            if (connected && DeviceManager.getManager(mContext).hasBoundDevice()) {
                requestDeviceInfo();
            }
        }
    };

    private final Transporter.DataListener mDataListener = new Transporter.DataListener() {
        @Override
        public void onDataReceived(TransportDataItem item) {
            if (ACTION.equals(item.getAction())) {
                onDeviceInfo(item.getData());
            } else if (ACTION_UNBIND.equals(item.getAction())) {
                final Device device = DeviceManager.getManager(mContext).getCurrentDevice();
                if (device != null) {
                    Log.w(TAG, "Watch Reset : " + device);
                    Rx.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            RxBus.get().post(new DeviceResetEvent(device.address()));
                        }
                    });
                }
            }
        }
    };

    private SyncDeviceInfoHelper(Context context) {
        mContext = context.getApplicationContext();
        mTransporter = Transporter.get(mContext, "com.normezo.watch.companion");
        mTransporter.addChannelListener(mChannelListener);
        mTransporter.addDataListener(mDataListener);
    }

    /** The helper, listening from its first call until release. */
    public static synchronized SyncDeviceInfoHelper getHelper(Context context) {
        if (sHelper == null) {
            sHelper = new SyncDeviceInfoHelper(context);
        }
        return sHelper;
    }

    /** Asks the watch for its info. */
    public void requestDeviceInfo() {
        mTransporter.send(ACTION);
    }

    private void onDeviceInfo(DataBundle bundle) {
        // While binding, the bind flow takes the watch's answer (BindHelper).
        if (InitialState.BindingState.isBinding()) {
            return;
        }
        DeviceManager manager = DeviceManager.getManager(mContext);
        Device device = manager.find(bundle.getString("Address"));
        if (device != null) {
            fillInfo(device, bundle);
            manager.save(device);
            Log.d(TAG, "Device Info Updated : " + device);
        }
    }

    /** Copies what the watch reported in bundle into device. */
    public static void fillInfo(Device device, DataBundle bundle) {
        if (!TextUtils.isEmpty(bundle.getString("SN"))) {
            device.setSN(bundle.getString("SN"));
        }
        device.info().setModelNumber(bundle.getString("ModelNumber"));
        device.info().setBuildNumber(bundle.getString("BuildNumber"));
        String extra = bundle.getString("ExtraInfo");
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject json = new JSONObject(extra);
                device.info().setNormezoModel(json.optString("hmModel"));
                device.info().setNormezoBuildNum(json.optInt("hmBuildNum"));
                device.setCpuId(json.optString("cpuId"));
                device.info().setVersion(json.optInt("v"));
            } catch (JSONException e) {
                Log.w(TAG, "Bad Extra Info : " + extra, e);
            }
        }
    }

    /** Stops listening; the next getHelper listens again. */
    public void release() {
        mTransporter.removeChannelListener(mChannelListener);
        mTransporter.removeDataListener(mDataListener);
        synchronized (SyncDeviceInfoHelper.class) {
            if (sHelper == this) {
                sHelper = null;
            }
        }
    }
}
