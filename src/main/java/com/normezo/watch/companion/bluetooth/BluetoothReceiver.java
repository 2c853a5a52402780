/*
 * Turns system Bluetooth pairing and bond-state broadcasts into RxBus events, but only for the
 * watch being bound or one already saved. onReceive drops broadcasts for any other device. It
 * sends passkey-confirmation pairing requests to showPairingRequest and bond changes to
 * confirmPairing or cancelPairing. The static pairing flag links broadcasts: a request or
 * BOND_BONDING sets it, and BOND_NONE reads it to decide whether a saved device is disconnected.
 */
package com.normezo.watch.companion.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.normezo.watch.companion.bind.BindUtil;
import com.normezo.watch.companion.device.Device;
import com.normezo.watch.companion.device.DeviceManager;
import com.normezo.watch.companion.event.BluetoothPairingConfirmEvent;
import com.normezo.watch.companion.event.BluetoothPairingUserConfirmedEvent;
import com.normezo.watch.companion.initial.InitialState;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.hmwatchmanager.R;
import com.normezo.watch.util.Log;

import java.util.Arrays;

/**
 * @description 用于接收蓝牙配对广播，来进行配对的操作
 */
public class BluetoothReceiver extends BroadcastReceiver {
    /**
     * Static, so it keeps its value between onReceive calls even when each broadcast reaches a new
     * receiver object.
     */
    private static boolean pairing = false;

    private void confirmPairing() {
        Log.d("Bluetooth-Receiver", "OnConfirmPairing!!");
        RxBus.get().post(new BluetoothPairingUserConfirmedEvent(true));
    }

    /**
     * Shows a long toast asking the user to confirm on the system side. It then posts a confirm
     * event with no device and zero values, so listeners get only the signal.
     */
    private void showPairingRequest(Context context) {
        Log.d("Bluetooth-Receiver", "OnRequestPairing!!");
        Toast.makeText(context, R.string.bind_bt_pairing_request_tip, Toast.LENGTH_LONG).show();
        RxBus.get().post(new BluetoothPairingConfirmEvent(null, 0, 0));
    }

    /**
     * A device missing from DeviceManager is always disconnected, with the extra true argument. A
     * saved device is disconnected only when unbind is true, so a saved watch whose bond drops
     * outside a pairing attempt is left alone. A negative user-confirmed event is posted in every
     * case.
     */
    private void cancelPairing(Context context, boolean unbind, String mac) {
        Log.d("Bluetooth-Receiver", "OnCancelPairing, Unbind : " + unbind + ", " + mac);
        if (DeviceManager.getManager(context).find(mac) == null) {
            BindUtil.disconnectDevice(context, mac, true);
        } else if (unbind) {
            BindUtil.disconnectDevice(context, mac);
        }
        RxBus.get().post(new BluetoothPairingUserConfirmedEvent(false));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        Log.d("Bluetooth-Receiver", "Receive : " + action + ", BluetoothDevice : " + bluetoothDevice);

        if (bluetoothDevice == null) {
            Log.w("Bluetooth-Receiver", "Receive BluetoothDevice is NULL, ignore!!");
            return;
        }

        Device mSaveBondedDvice = DeviceManager.getManager(context).find(bluetoothDevice.getAddress());
        Log.d("Bluetooth-Receiver", "Saved Device : " + mSaveBondedDvice);

        String address = InitialState.BindingState.sDevice;
        Log.d("Bluetooth-Receiver", "Binding Device : " + address);
        // Three filters run in order. The broadcast is kept only if a bind is running or the
        // device is saved. It must then match the binding address, ignoring case, and the saved
        // device's address, whenever those exist.
        if (TextUtils.isEmpty(address) && mSaveBondedDvice == null) {
            Log.w("Bluetooth-Receiver", "Receive neither Binding nor Saved Device, ignore!!");
            return;
        }
        if (!TextUtils.isEmpty(address) && !address.equalsIgnoreCase(bluetoothDevice.getAddress())) {
            Log.w("Bluetooth-Receiver", "Receive Unrelated Device, not equals to Binding Device, ignore!!");
            return;
        }
        if (mSaveBondedDvice != null && !mSaveBondedDvice.address().equalsIgnoreCase(bluetoothDevice.getAddress())) {
            Log.w("Bluetooth-Receiver", "Receive Unrelated Device, not equals to Saved Device, ignore!!");
            return;
        }

        if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
            // The variant is only checked from API 19; older systems send every request straight
            // to the prompt.
            if (Build.VERSION.SDK_INT >= 19) {
                // Integer.MIN_VALUE marks a missing extra, so such a request fails the variant
                // check below and is ignored.
                int key = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, Integer.MIN_VALUE);
                int variant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, Integer.MIN_VALUE);
                Log.d("Bluetooth-Receiver", "Received Pairing Request : <Device:" + bluetoothDevice.getAddress() + ","
                        + bluetoothDevice.getName() + ","
                        + bluetoothDevice.getBluetoothClass() + ","
                        + bluetoothDevice.getBondState() + ","
                        + bluetoothDevice.getType() + ","
                        + Arrays.toString(bluetoothDevice.getUuids()) + ",Variant:" + variant + ",Key:" + key + ">");
                // only support PAIRING_VARIANT_PASSKEY_CONFIRMATION
                if (variant != BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION) {
                    Log.w("Bluetooth-Receiver", "Receive Pairing is not PAIRING_VARIANT_PASSKEY_CONFIRMATION, ignore!!");
                    return;
                }
            }
            showPairingRequest(context);
            pairing = true;
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            // A missing bond-state extra becomes Integer.MIN_VALUE and only reaches the default
            // branch, which just logs it.
            int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Integer.MIN_VALUE);
            switch (bondState) {
                case BluetoothDevice.BOND_NONE:
                    Log.d("Bluetooth-Receiver", "Receive BondState Changed : Bond None!!");
                    // The flag is passed before it is cleared, so cancelPairing knows whether this
                    // BOND_NONE ends a pairing attempt.
                    cancelPairing(context, pairing, bluetoothDevice.getAddress());
                    pairing = false;
                    break;
                case BluetoothDevice.BOND_BONDING:
                    Log.d("Bluetooth-Receiver", "Receive BondState Changed : Bonding!!");
                    pairing = true;
                    break;
                case BluetoothDevice.BOND_BONDED:
                    Log.d("Bluetooth-Receiver", "Receive BondState Changed : Bonded!!");
                    confirmPairing();
                    pairing = false;
                    break;
                default:
                    Log.d("Bluetooth-Receiver", "Receive Bond State Changed : " + bondState);
                    break;
            }
        }
    }
}
