package com.normezo.watch.companion.event;

/**
 * Posted on RxBus when the bound watch at address has disconnected.
 */
public class DisconnectedEvent {
    public final String address;

    public DisconnectedEvent(String address) {
        this.address = address;
    }
}
