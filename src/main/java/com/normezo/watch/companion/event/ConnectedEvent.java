package com.normezo.watch.companion.event;

/**
 * Posted on RxBus (on the main thread) when the bound watch at address connected.
 */
public class ConnectedEvent {
    public final String address;

    public ConnectedEvent(String address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "ConnectedEvent{" + address + "}";
    }
}
