package com.normezo.watch.transport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Hears the send result of every item DataTransportService sent (registersendCallbackListener).
 */
public interface ITransportCallbackListener extends IInterface {
    void onResultBack(DataTransportResult result) throws RemoteException;

    /** The receiving side, a binder object of this process. */
    abstract class Stub extends Binder implements ITransportCallbackListener {
        public Stub() {
            attachInterface(this, "com.normezo.watch.transport.ITransportCallbackListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
