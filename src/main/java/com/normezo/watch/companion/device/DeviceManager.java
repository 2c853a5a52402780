package com.normezo.watch.companion.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.normezo.watch.companion.event.ConnectedEvent;
import com.normezo.watch.companion.event.DisconnectedEvent;
import com.normezo.watch.companion.util.RxBus;
import com.normezo.watch.transport.DataTransportService;
import com.normezo.watch.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The watches bound to the account, kept by address in the app's preferences, and which of them
 * are connected now (kept in memory only).
 */
public class DeviceManager {
    private static DeviceManager sManager;

    private final SharedPreferences mStore;
    private final Gson mGson = new Gson();
    private final Set<String> mConnected = Collections.synchronizedSet(new HashSet<String>());
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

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
        for (Device device : getAll()) {
            if (device.isActive()) {
                return device;
            }
        }
        return null;
    }

    /** Every bound watch, ordered by address. */
    public List<Device> getAll() {
        List<Device> devices = new ArrayList<>();
        for (Object json : mStore.getAll().values()) {
            Device device = mGson.fromJson((String) json, Device.class);
            device.setConnected(mConnected.contains(device.address()));
            devices.add(device);
        }
        Collections.sort(devices, new Comparator<Device>() {
            @Override
            public int compare(Device a, Device b) {
                return a.address().compareTo(b.address());
            }
        });
        return devices;
    }

    public int getAllCount() {
        return mStore.getAll().size();
    }

    /** The bound watch at address, or null. */
    public Device find(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        String json = mStore.getString(address, null);
        if (json == null) {
            return null;
        }
        Device device = mGson.fromJson(json, Device.class);
        device.setConnected(mConnected.contains(address));
        return device;
    }

    /** The bound watch whose CPU id (the cloud's device id) is deviceId, or null. */
    public Device findByDeviceId(String deviceId) {
        for (Device device : getAll()) {
            if (deviceId != null && deviceId.equals(device.getCpuId())) {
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

    /** Forgets the watch at address. */
    public void remove(String address) {
        mStore.edit().remove(address).apply();
        setConnected(address, false);
    }

    /** Forgets every bound watch (logout). */
    public void clear() {
        mStore.edit().clear().apply();
        mConnected.clear();
    }

    /**
     * Records that the watch at address connected or disconnected; a change is told to the app as
     * a ConnectedEvent or DisconnectedEvent on RxBus, posted on the main thread.
     */
    public void setConnected(final String address, boolean connected) {
        boolean changed = connected ? mConnected.add(address) : mConnected.remove(address);
        Log.d("DeviceManager", "Connected : " + address + ", " + connected + ", changed : " + changed);
        if (changed) {
            final Object event = connected ? new ConnectedEvent(address) : new DisconnectedEvent(address);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    RxBus.get().post(event);
                }
            });
        }
    }

    /**
     * Whether the watch link's channel is up for the watch with device id did (its CPU id, or
     * DeviceUtil.UNKNOWN_DID for a watch that has not told it yet).
     */
    public boolean isChannelAvailable(String did) {
        if (!DataTransportService.isLinkConnected()) {
            return false;
        }
        Device device = getCurrentDevice();
        return DeviceUtil.UNKNOWN_DID.equals(did) || (device != null && did != null && did.equals(device.getCpuId()));
    }
}
