package com.normezo.watch.companion.event;

/**
 * The watch's link came up (posted on the main thread through RxBus).
 */
public class ConnectedEvent {
    /** The watch's Bluetooth address. */
    public final String address;

    public ConnectedEvent(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "ConnectedEvent{" + address + "}";
    }
}
