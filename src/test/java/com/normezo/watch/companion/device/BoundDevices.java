package com.normezo.watch.companion.device;

import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * For tests: a DeviceManager of this test's app (Robolectric keeps the singleton from test to
 * test) and bound watches in it, as binding stores them.
 */
public final class BoundDevices {
    private BoundDevices() {
    }

    /** Forgets the manager of earlier tests; the next getManager opens this test's store. */
    public static DeviceManager fresh() throws Exception {
        Field manager = DeviceManager.class.getDeclaredField("sManager");
        manager.setAccessible(true);
        manager.set(null, null);
        return DeviceManager.getManager(RuntimeEnvironment.getApplication());
    }

    /** Stores a bound watch: its address, whether it is the main one, its model code and name. */
    public static Device bind(String address, boolean active, String model, String modelNumber) {
        String json = "{\"address\":\"" + address + "\",\"active\":" + active + ",\"info\":{\"normezoModel\":\""
                + model + "\",\"modelNumber\":\"" + modelNumber + "\"}}";
        Device device = new Gson().fromJson(json, Device.class);
        DeviceManager.getManager(RuntimeEnvironment.getApplication()).save(device);
        return device;
    }
}
