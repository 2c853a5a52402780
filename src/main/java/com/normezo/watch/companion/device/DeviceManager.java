package com.normezo.watch.companion.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.normezo.watch.transport.Transporter;

/**
 * The watches bound to the account, kept by address in the app's preferences, and whether the
 * watch link to the current one is up (the companion module's channel).
 */
public class DeviceManager {
    private static DeviceManager sManager;

    private final SharedPreferences mStore;
    private final Gson mGson = new Gson();
    private volatile boolean mChannelAvailable;

    private DeviceManager(Context context) {
        mStore = context.getSharedPreferences("devices", Context.MODE_PRIVATE);
        Transporter.get(context, "com.normezo.watch.companion").addChannelListener(new Transporter.ChannelListener() {
            @Override
            public void onChannelChanged(boolean connected) {
                mChannelAvailable = connected;
            }
        });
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

    /** The bound watch of that address, or null. */
    public Device find(String address) {
        String json = address == null ? null : mStore.getString(address, null);
        return json == null ? null : mGson.fromJson(json, Device.class);
    }

    public boolean hasBoundDevice() {
        return !mStore.getAll().isEmpty();
    }

    /** Whether there is a current watch and the link to it is up. */
    public boolean isBoundDeviceConnected() {
        Device device = getCurrentDevice();
        return device != null && device.isConnected();
    }

    /** Whether the watch link's channel to the watch of that id is open. */
    public boolean isChannelAvailable(String did) {
        return mChannelAvailable;
    }

    /** Stores the watch under its address, replacing what was stored there. */
    public void save(Device device) {
        save(device, false);
    }

    /** As save(device); with now, it is written before this returns. */
    public void save(Device device, boolean now) {
        SharedPreferences.Editor editor = mStore.edit().putString(device.address(), mGson.toJson(device));
        if (now) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /** Forgets every bound watch. */
    public void clear() {
        mStore.edit().clear().commit();
    }
}
