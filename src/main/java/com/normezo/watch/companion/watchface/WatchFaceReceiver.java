package com.normezo.watch.companion.watchface;

import android.content.Context;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

/**
 * Hears the watch tell which face it shows now: the watch answers the app's SetWatchFace with the
 * same action, packagename and servicename, once the face is set. The face is recorded as the
 * current watch's selected one, which posts WatchFaceArrivingEvent "set" (the grid and the device
 * screen redraw). Started with the app (CompanionApplication).
 */
public class WatchFaceReceiver implements Transporter.DataListener {
    private static final String TAG = "WatchFace-Receiver";
    static final String ACTION_SET_WATCH_FACE = "com.normezo.watch.companion.transport.SetWatchFace";

    private static WatchFaceReceiver instance;

    private final Context mContext;

    private WatchFaceReceiver(Context context) {
        mContext = context;
    }

    public static synchronized void start(Context context) {
        if (instance == null) {
            instance = new WatchFaceReceiver(context.getApplicationContext());
            Transporter.get(instance.mContext, "com.normezo.watch.companion").addDataListener(instance);
        }
    }

    @Override
    public void onDataReceived(TransportDataItem item) {
        if (!ACTION_SET_WATCH_FACE.equals(item.getAction())) {
            return;
        }
        final DataBundle bundle = item.getData();
        final Device device = DeviceManager.getManager(mContext).getCurrentDevice();
        Log.d(TAG, "Watch Face Set On Watch : " + bundle.getString("packagename") + ", "
                + bundle.getString("servicename") + ", " + device);
        if (device == null) {
            return;
        }
        Rx.mainThread(new Runnable() {
            @Override
            public void run() {
                WatchFaceManager.getManager().setSelectedWatchFace(mContext, bundle.getString("packagename"),
                        bundle.getString("servicename"), device.getCpuId());
            }
        });
    }
}
