package com.normezo.watch.componentlinker.service;

import android.content.Context;

import com.normezo.watch.transport.DataBundle;
import com.normezo.watch.transport.Transporter;
import com.normezo.watch.transport.TransportDataItem;
import com.normezo.watch.util.Log;

/**
 * A part of the phone that serves the watch under its own name: the watch's items for the module
 * of that name reach it through the watch link's transport (start), and it answers there. An item
 * with action ACTION_DATA carries raw bytes under KEY_DATA (handleData); any other item is a
 * command bundle (handleCmdBundle), whose command sits under "key_cmd". Everything is called on
 * the transport's worker thread.
 */
public class BaseComponent {
    /** A command: its text under "key_cmd". Both ways. */
    public static final String ACTION_CMD = "cmd";
    /** Values of the component (sendBundleData), phone to watch. */
    public static final String ACTION_BUNDLE = "bundle";
    /** Raw bytes under KEY_DATA, watch to phone. */
    public static final String ACTION_DATA = "data";
    public static final String KEY_CMD = "key_cmd";
    public static final String KEY_DATA = "key_data";

    protected final String mName;
    protected final Context mContext;
    private final Transporter mTransporter;

    public BaseComponent(String name, Context context) {
        mName = name;
        mContext = context;
        mTransporter = Transporter.get(context, name);
    }

    /** Joins the transport: from now on the watch's items and the channel state reach this. */
    public void start() {
        mTransporter.addDataListener(new Transporter.DataListener() {
            @Override
            public void onDataReceived(TransportDataItem item) {
                if (ACTION_DATA.equals(item.getAction())) {
                    handleData(item.getData().getByteArray(KEY_DATA));
                } else {
                    handleCmdBundle(item.getData());
                }
            }
        });
        mTransporter.addChannelListener(new Transporter.ChannelListener() {
            @Override
            public void onChannelChanged(boolean connected) {
                BaseComponent.this.onChannelChanged(connected);
            }
        });
        mTransporter.connectTransportService();
    }

    /** A command bundle from the watch. */
    public void handleCmdBundle(DataBundle bundle) {
        Log.d(mName, "cmd " + bundle.getString(KEY_CMD));
    }

    /** Raw bytes from the watch. */
    public void handleData(byte[] data) {
        Log.d(mName, "data " + (data == null ? 0 : data.length) + " bytes");
    }

    /** The watch's channel opened or closed. */
    public void onChannelChanged(boolean connected) {
        Log.d(mName, "channel " + connected);
    }

    /** Sends the command text to the watch. */
    public void sendCmd(String cmd) {
        DataBundle bundle = new DataBundle();
        bundle.putString(KEY_CMD, cmd);
        mTransporter.send(ACTION_CMD, bundle);
    }

    /** Sends the bundle's values to the watch. */
    public void sendBundleData(DataBundle bundle) {
        mTransporter.send(ACTION_BUNDLE, bundle);
    }
}
