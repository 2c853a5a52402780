package com.normezo.watch.companion.event;

import android.bluetooth.BluetoothDevice;

/**
 * Posted on RxBus when the watch being bound (or the bound one) asks to pair with a passkey to
 * confirm: its device (null when not passed on), the pairing variant and the passkey.
 */
public class BluetoothPairingConfirmEvent {
    public final BluetoothDevice device;
    public final int variant;
    public final int key;

    public BluetoothPairingConfirmEvent(BluetoothDevice device, int variant, int key) {
        this.device = device;
        this.variant = variant;
        this.key = key;
    }
}
