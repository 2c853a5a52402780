package com.normezo.watch.companion.event;

/**
 * Posted on RxBus (on the main thread) when the bound watch at address disconnected.
 */
public class DisconnectedEvent {
    public final String address;

    public DisconnectedEvent(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "DisconnectedEvent{" + address + "}";
    }
}
