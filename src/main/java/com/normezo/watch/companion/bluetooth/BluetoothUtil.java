/*
 * Helpers over the default BluetoothAdapter: checking whether it is on, finding a bonded device by
 * MAC, removing a bond and asking the user to switch Bluetooth on. Lookups and bond removal catch
 * every exception and report failure as null or false instead of throwing.
 */
package com.normezo.watch.companion.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.normezo.watch.util.Log;

import java.lang.reflect.Method;
import java.util.Set;

public class BluetoothUtil {
    /**
     * Static, so the enable dialog is shown at most once per process unless a caller forces it. It
     * is set only when the dialog was actually started.
     */
    private static boolean enableRequested = false;

    /**
     * Scans the bonded set for an exact, case-sensitive address match. Returns null when nothing
     * matches, and also when the adapter is missing, because the resulting exception is caught.
     */
    @Nullable
    private static BluetoothDevice findBondedDevice(String mac) {
        Log.d("Bluetooth-Util", "Find Bond Device by MAC : " + mac);
        BluetoothDevice bluetoothDevice = null;
        try {
            Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
            for (BluetoothDevice bd : bondedDevices) {
                Log.v("Bluetooth-Util", "Bond Device : " + bd);
                if (bd.getAddress().equals(mac)) {
                    bluetoothDevice = bd;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Bluetooth-Util", "Find Bond Device By MAC Error!!", e);
        }
        return bluetoothDevice;
    }

    public static boolean hasBond(String mac) {
        boolean hasBond = findBondedDevice(mac) != null;
        Log.d("Bluetooth-Util", "Has Bond Device <" + mac + "> : " + hasBond);
        return hasBond;
    }

    public static boolean isBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            Log.d("Bluetooth-Util", "Bluetooth ON!!");
            return true;
        } else {
            Log.w("Bluetooth-Util", "Bluetooth OFF!!");
            return false;
        }
    }

    public static boolean removeBond(@NonNull BluetoothDevice device) {
        Log.i("Bluetooth-Util", "Remove Bond Device : " + device);
        try {
            // removeBond is a hidden BluetoothDevice method, so it is looked up and invoked by
            // reflection; any failure returns false.
            Method removeBond = Class.forName("android.bluetooth.BluetoothDevice").getMethod("removeBond");
            boolean result = (boolean) removeBond.invoke(device);
            Log.d("Bluetooth-Util", "Result : " + result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Bluetooth-Util", "Remove Bond Device Error!!", e);
        }
        return false;
    }

    public static boolean removeBond(String macAddress) {
        Log.i("Bluetooth-Util", "Remove Bond Device By MAC : " + macAddress);
        BluetoothDevice bondDevice = findBondedDevice(macAddress);
        boolean result = false;
        // An address with no bonded device yields false without calling the reflective variant.
        if (bondDevice != null) {
            result = removeBond(bondDevice);
        }
        return result;
    }

    public static void requestEnableBluetooth(Activity activity) {
        requestEnableBluetooth(activity, false);
    }

    public static void requestEnableBluetooth(Activity activity, boolean force) {
        Log.d("Bluetooth-Util", "Request Enable Bluetooth, Already request : " + enableRequested);
        if (enableRequested && !force) {
            return;
        }

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // Nothing happens on hardware without an adapter or when Bluetooth is already on. Request
        // code 0 is what the activity's onActivityResult receives.
        if (btAdapter != null && !btAdapter.isEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 0);
            enableRequested = true;
        }
    }
}
