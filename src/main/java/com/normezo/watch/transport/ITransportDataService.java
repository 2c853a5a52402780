package com.normezo.watch.transport;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * What DataTransportService offers its clients (Transporter) through its binder. The service runs
 * in the app's process, so clients get the service object itself.
 */
public interface ITransportDataService extends IInterface {
    void sendData(TransportDataItem item) throws RemoteException;

    void registerDataListener(String moduleName, ITransportDataListener listener) throws RemoteException;

    void unregisterDataListener(String moduleName) throws RemoteException;

    void registerChannelListener(String moduleName, ITransportChannelListener listener) throws RemoteException;

    void unregisterChannelListener(String moduleName) throws RemoteException;

    void registersendCallbackListener(ITransportCallbackListener listener) throws RemoteException;

    void unregistersendCallbackListener(ITransportCallbackListener listener) throws RemoteException;

    void registerComponentName(ComponentName componentName, String did) throws RemoteException;

    void sendDataTo(String did, TransportDataItem item) throws RemoteException;

    abstract class Stub extends Binder implements ITransportDataService {
        private static final String DESCRIPTOR = "com.normezo.watch.transport.ITransportDataService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service object behind a binder of this process; null for any other binder. */
        public static ITransportDataService asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ITransportDataService ? (ITransportDataService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
