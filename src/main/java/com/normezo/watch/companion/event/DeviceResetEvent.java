package com.normezo.watch.companion.event;

/**
 * Posted on RxBus when the bound watch at address tells the app it was reset, and so unbound
 * itself (SyncDeviceInfoHelper).
 */
public class DeviceResetEvent {
    public final String address;

    public DeviceResetEvent(String address) {
        this.address = address;
    }
}
