package com.normezo.watch.companion.event;

/**
 * The watch's link went down (posted on the main thread through RxBus).
 */
public class DisconnectedEvent {
    /** The watch's Bluetooth address. */
    public final String address;

    public DisconnectedEvent(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "DisconnectedEvent{" + address + "}";
    }
}
