package com.normezo.watch.companion.event;

/**
 * Posted on RxBus when the watch at address was bound to the account and became the main device.
 */
public class DeviceBoundEvent {
    public final String address;

    public DeviceBoundEvent(String address) {
        this.address = address;
    }
}
