package com.normezo.watch.companion.components.bluetoothproxyserver.session;

import java.io.IOException;

/**
 * The one link with the watch that the proxy's session reads and writes: the last one accepted.
 */
public class TransferWrapper {
    private static TransferWrapper instance;

    private final BluetoothServerTransfer transfer;

    private TransferWrapper(BluetoothServerTransfer transfer) {
        this.transfer = transfer;
    }

    /** Makes transfer the link, closing the one before. */
    public static synchronized void initialize(BluetoothServerTransfer transfer) {
        if (instance != null) {
            instance.transfer.close();
        }
        instance = new TransferWrapper(transfer);
    }

    public static synchronized TransferWrapper getInstance() {
        return instance;
    }

    /** Closes the link; there is none after. */
    public void release() {
        transfer.close();
        synchronized (TransferWrapper.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    public void sendData(byte[] data) throws IOException {
        transfer.send(data);
    }

    /** Exactly length bytes from the watch; null when the link ended. */
    public byte[] readData(int length) throws IOException {
        return transfer.read(length);
    }
}
