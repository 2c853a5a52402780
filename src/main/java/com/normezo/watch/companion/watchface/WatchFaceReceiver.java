package com.normezo.watch.companion.watchface;

import android.content.Context;
import android.util.Base64;

import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.event.WatchFaceArrivingEvent;
import com.normezo.watch.companion.util.Rx;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hears the watch tell which face it shows now: the watch answers the app's SetWatchFace with the
 * same action, packagename and servicename, once the face is set. The face is recorded as the
 * current watch's selected one, which posts WatchFaceArrivingEvent "set" (the grid and the device
 * screen redraw).
 * <p>
 * Also takes the watch's list of faces: the app asks with SyncWatchFaces when the watch's channel
 * comes up and when the face screen opens; the watch answers with the same action, "WatchFaces"
 * holding a JSON array of its faces (packagename, servicename, label, slpt, and preview: the
 * Base64 of the preview image). They are stored for the current watch, which posts
 * WatchFaceArrivingEvent "reply". Started with the app (CompanionApplication).
 */
public class WatchFaceReceiver implements Transporter.DataListener, Transporter.ChannelListener {
    private static final String TAG = "WatchFace-Receiver";
    static final String ACTION_SET_WATCH_FACE = "com.normezo.watch.companion.transport.SetWatchFace";
    static final String ACTION_SYNC_WATCH_FACES = "com.normezo.watch.companion.transport.SyncWatchFaces";

    private static WatchFaceReceiver instance;

    private final Context mContext;
    private final Transporter mTransporter;

    private WatchFaceReceiver(Context context) {
        mContext = context;
        mTransporter = Transporter.get(context, "com.normezo.watch.companion");
    }

    public static synchronized void start(Context context) {
        if (instance == null) {
            instance = new WatchFaceReceiver(context.getApplicationContext());
            instance.mTransporter.addDataListener(instance);
            instance.mTransporter.addChannelListener(instance);
        }
    }

    /** Asks the watch for its faces. */
    public static synchronized void askFaces() {
        if (instance != null) {
            instance.mTransporter.send(ACTION_SYNC_WATCH_FACES);
        }
    }

    @Override
    public void onChannelChanged(boolean connected) {
        if (connected) {
            askFaces();
        }
    }

    @Override
    public void onDataReceived(TransportDataItem item) {
        if (ACTION_SYNC_WATCH_FACES.equals(item.getAction())) {
            onFaces(item.getData().getString("WatchFaces"));
            return;
        }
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

    /** Stores the watch's faces for the current watch: new ones added, known ones updated. */
    private void onFaces(String faces) {
        Device device = DeviceManager.getManager(mContext).getCurrentDevice();
        Log.d(TAG, "Watch Faces On Watch : " + device);
        if (device == null || faces == null) {
            return;
        }
        WatchFaceManager manager = WatchFaceManager.getManager();
        List<WatchFace> added = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(faces);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String pkg = obj.getString("packagename");
                String service = obj.getString("servicename");
                byte[] preview = Base64.decode(obj.getString("preview"), Base64.DEFAULT);
                WatchFace face = manager.get(pkg, service, device.getCpuId());
                if (face == null) {
                    face = new WatchFace(pkg, service, obj.optString("label"), preview, obj.optBoolean("slpt"));
                    face.setDeviceId(device.getCpuId());
                    added.add(face);
                } else {
                    face.label = obj.optString("label");
                    face.hasSlpt = obj.optBoolean("slpt");
                    face.previewThumb = preview;
                    manager.update(face);
                }
            }
        } catch (JSONException | IllegalArgumentException e) {
            Log.w(TAG, "Bad Watch Faces : " + faces, e);
            return;
        }
        manager.add(added);
        RxBus.get().postMainThread(new WatchFaceArrivingEvent("reply"));
    }
}
