package com.normezo.watch.companion.otaphone.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.normezo.watch.companion.CompanionApplication;
import com.normezo.watch.companion.otaphone.InputPasswordActivity;
import com.normezo.watch.companion.wifi.AddWifiActivity;
import com.normezo.watch.util.Log;
import com.normezo.watch.wifi.WifiTypeInfo;
import com.solvodor.iwds.DeviceDescriptor;
import com.solvodor.iwds.datatransactor.DataTransactor;

/**
 * The phone's Wi-Fi commands to the watch, on their own channel of the watch link (UUID_WIFI_CMD):
 * a network for the watch to join (a WifiTypeInfo) and the cancel of the add-network screen (the
 * command string CMD_CANCEL_WIFI_ADD). One per app, opened by the first getInstance.
 * <p>
 * The watch asks on it for a network to be added ("addWifi#", with the SSID when it names one):
 * AddWifiActivity opens for it (ssid_value). The watch's own CMD_CANCEL_WIFI_ADD closes that screen.
 * <p>
 * The watch asks on it for the password of a network it found ("inputPassword#" and the SSID):
 * InputPasswordActivity opens for it, and its answer (cmdSendPassword, a WifiTypeInfo of the SSID
 * and password) or cancel (CMD_CANCEL_PASSWORD_INPUT) goes back. The watch's outcome
 * ("passwordResult#" and 1 wrong password, 2 connected) and its own cancel (CMD_CANCEL_PASSWORD_INPUT)
 * reach the open screen as its broadcasts.
 */
public class OtaTransportCmd {
    private static final String TAG = "OtaTransportCmd";
    public static final String UUID_WIFI_CMD = "5e0a4c1e-cc6a-11e4-90da-5404a6abeabc";
    public static final String CMD_CANCEL_WIFI_ADD = "cancelWifiAdd";
    public static final String CMD_ADD_WIFI = "addWifi#";
    public static final String CMD_INPUT_PASSWORD = "inputPassword#";
    public static final String CMD_PASSWORD_RESULT = "passwordResult#";
    public static final String CMD_CANCEL_PASSWORD_INPUT = "cancelPasswordInput";

    private static OtaTransportCmd instance;
    private final DataTransactor transactor;
    private volatile boolean connected;

    private OtaTransportCmd(final Context context) {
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
            public void onDataArrived(final Object data) {
                if (data instanceof String) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            onWatchCommand(context.getApplicationContext(), (String) data);
                        }
                    });
                }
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

    /** The password the user gave for the network the watch asked about. */
    public void cmdSendPassword(String ssid, String password) {
        WifiTypeInfo info = new WifiTypeInfo();
        info.ssid = ssid;
        info.ssidType = -1; // the watch knows the network's security from its scan
        info.password = password;
        transactor.send(info);
    }

    public void cmdCancelPasswordInput() {
        transactor.send(CMD_CANCEL_PASSWORD_INPUT);
    }

    private static void onWatchCommand(Context context, String command) {
        Log.d(TAG, "watch: " + command);
        if (command.startsWith(CMD_INPUT_PASSWORD)) {
            context.startActivity(new Intent(context, InputPasswordActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra("intent_ssid", command.substring(CMD_INPUT_PASSWORD.length())));
        } else if (command.startsWith(CMD_PASSWORD_RESULT)) {
            int result = Integer.parseInt(command.substring(CMD_PASSWORD_RESULT.length()));
            context.sendBroadcast(new Intent(InputPasswordActivity.BROADCAST_RESULT)
                    .setPackage(context.getPackageName()).putExtra("intent_result", result));
        } else if (command.startsWith(CMD_ADD_WIFI)) {
            String ssid = command.substring(CMD_ADD_WIFI.length());
            context.startActivity(new Intent(context, AddWifiActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("ssid_value", ssid.isEmpty() ? null : ssid));
        } else if (CMD_CANCEL_WIFI_ADD.equals(command)) {
            ((CompanionApplication) context).finishWifiActivity();
        } else if (CMD_CANCEL_PASSWORD_INPUT.equals(command)) {
            context.sendBroadcast(new Intent(InputPasswordActivity.CANCEL_WIFI_ACTION)
                    .setPackage(context.getPackageName()));
        }
    }
}
