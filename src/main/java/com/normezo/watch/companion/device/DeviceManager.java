package com.normezo.watch.companion.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * The watches bound to the account, kept by address in the app's preferences.
 */
public class DeviceManager {
    private static DeviceManager sManager;

    private final SharedPreferences mStore;
    private final Gson mGson = new Gson();

    private DeviceManager(Context context) {
        mStore = context.getSharedPreferences("devices", Context.MODE_PRIVATE);
    }

    public static synchronized DeviceManager getManager(Context context) {
        if (sManager == null) {
            sManager = new DeviceManager(context.getApplicationContext());
        }
        return sManager;
    }

    /** The active bound watch, or null when none is. */
    public Device getCurrentDevice() {
        for (Object json : mStore.getAll().values()) {
            Device device = mGson.fromJson((String) json, Device.class);
            if (device.isActive()) {
                return device;
            }
        }
        return null;
    }

    /** Whether a watch is bound (the current one). */
    public boolean hasBoundDevice() {
        return getCurrentDevice() != null;
    }

    /** Whether the current watch is connected. */
    public boolean isBoundDeviceConnected() {
        Device device = getCurrentDevice();
        return device != null && device.isConnected();
    }

    /** Stores the watch under its address, replacing what was stored there. */
    public void save(Device device) {
        mStore.edit().putString(device.address(), mGson.toJson(device)).apply();
    }

    /** How many watches are bound. */
    public int getAllCount() {
        return mStore.getAll().size();
    }

    /** The bound watch whose device id (CPU id) is deviceId, or null. */
    public Device findByDeviceId(String deviceId) {
        if (deviceId == null) {
            return null;
        }
        for (Object json : mStore.getAll().values()) {
            Device device = mGson.fromJson((String) json, Device.class);
            if (deviceId.equals(device.getCpuId())) {
                return device;
            }
        }
        return null;
    }
}
