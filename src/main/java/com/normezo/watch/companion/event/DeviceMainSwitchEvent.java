package com.normezo.watch.companion.event;

/**
 * Posted on RxBus when the watch at address became the main (active) device.
 */
public class DeviceMainSwitchEvent {
    public final String address;

    public DeviceMainSwitchEvent(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "DeviceMainSwitchEvent{" + address + "}";
    }
}
