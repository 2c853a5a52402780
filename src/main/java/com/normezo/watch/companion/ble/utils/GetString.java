package com.normezo.watch.companion.ble.utils;

import android.bluetooth.BluetoothProfile;

/**
 * Readable forms of Bluetooth values for the BLE logs.
 */
public class GetString {
    /** The name of a BluetoothProfile connection state, e.g. "STATE_CONNECTED". */
    public static String BtProfileState(int state) {
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED:
                return "STATE_DISCONNECTED";
            case BluetoothProfile.STATE_CONNECTING:
                return "STATE_CONNECTING";
            case BluetoothProfile.STATE_CONNECTED:
                return "STATE_CONNECTED";
            case BluetoothProfile.STATE_DISCONNECTING:
                return "STATE_DISCONNECTING";
            default:
                return "UNKNOWN(" + state + ")";
        }
    }

    /** The bytes in hex, e.g. "10 00"; "null" for null. */
    public static String toString(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
