package com.normezo.watch.transport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Hears the watch channel open and close (DataTransportService.registerChannelListener).
 */
public interface ITransportChannelListener extends IInterface {
    void onChannelChanged(boolean connected) throws RemoteException;

    /** The receiving side, a binder object of this process. */
    abstract class Stub extends Binder implements ITransportChannelListener {
        public Stub() {
            attachInterface(this, "com.normezo.watch.transport.ITransportChannelListener");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
