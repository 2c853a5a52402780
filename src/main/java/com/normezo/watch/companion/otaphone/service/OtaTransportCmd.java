package com.normezo.watch.companion.otaphone.service;

import android.content.Context;

import com.normezo.watch.util.Log;
import com.normezo.watch.wifi.WifiTypeInfo;
import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;

/**
 * The phone's Wi-Fi commands to the watch, on their own channel of the watch link (UUID_WIFI_CMD):
 * a network for the watch to join (a WifiTypeInfo) and the cancel of the add-network screen (the
 * command string CMD_CANCEL_WIFI_ADD). One per app, opened by the first getInstance.
 */
public class OtaTransportCmd {
    private static final String TAG = "OtaTransportCmd";
    public static final String UUID_WIFI_CMD = "5e0a4c1e-cc6a-11e4-90da-5404a6abeabc";
    public static final String CMD_CANCEL_WIFI_ADD = "cancelWifiAdd";

    private static OtaTransportCmd instance;
    private final DataTransactor transactor;
    private volatile boolean connected;

    private OtaTransportCmd(Context context) {
        transactor = new DataTransactor(context, new DataTransactor.DataTransactorCallback() {
            @Override
            public void onLinkConnected(DeviceDescriptor deviceDescriptor, boolean isConnected) {
            }

            @Override
            public void onChannelAvailable(boolean available) {
                Log.d(TAG, "onChannelAvailable: " + available);
                connected = available;
            }

            @Override
            public void onSendResult(DataTransactor.DataTransactResult result) {
                Log.d(TAG, "send " + result.getTransferedObject() + ": " + result.getResultCode());
            }

            @Override
            public void onDataArrived(Object data) {
            }

            @Override
            public void onSendFileProgress(int progress) {
            }

            @Override
            public void onRecvFileProgress(int progress) {
            }
        }, UUID_WIFI_CMD);
        transactor.start();
    }

    public static synchronized OtaTransportCmd getInstance(Context context) {
        if (instance == null) {
            instance = new OtaTransportCmd(context);
        }
        return instance;
    }

    /** Whether the watch is on the link, so that a command reaches it. */
    public boolean isConnected() {
        return connected;
    }

    /** The network for the watch to join. */
    public void cmdSendHidenWifi(WifiTypeInfo info) {
        transactor.send(info);
    }

    public void cmdCancelWifiAdd() {
        transactor.send(CMD_CANCEL_WIFI_ADD);
    }
}
