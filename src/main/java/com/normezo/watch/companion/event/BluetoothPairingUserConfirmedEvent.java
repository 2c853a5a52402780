package com.normezo.watch.companion.event;

/**
 * Posted on RxBus when the pairing with the watch settled: confirmed (bonded) or not (the bond
 * was dropped or refused).
 */
public class BluetoothPairingUserConfirmedEvent {
    public final boolean confirmed;

    public BluetoothPairingUserConfirmedEvent(boolean confirmed) {
        this.confirmed = confirmed;
    }
}
