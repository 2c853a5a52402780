package com.normezo.watch.companion.event;

/**
 * Posted on RxBus when the bound watch at address has connected.
 */
public class ConnectedEvent {
    public final String address;

    public ConnectedEvent(String address) {
        this.address = address;
    }
}
