package com.normezo.watch.transport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Hears the items that arrive from the watch for one module (DataTransportService.registerDataListener).
 */
public interface ITransportDataListener extends IInterface {
    void onDataReceived(TransportDataItem item) throws RemoteException;

    /** The receiving side, a binder object of this process. */
    abstract class Stub extends Binder implements ITransportDataListener {
        public Stub() {
            attachInterface(this, "com.normezo.watch.transport.ITransportDataListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
