/*
 * Defines a Binder callback through which a remote-device process service reports the system's
 * total and available memory, a list of running app processes, and the completion of a process
 * kill. Stub runs in the receiving process: onTransact reads each call's arguments from the
 * incoming Parcel by transaction code and passes them to the abstract methods. Proxy runs in the
 * calling process and writes the same arguments in the same order before transact. Codes 1 to 3
 * and the argument order must stay identical on both sides.
 */
package com.solvodor.iwds.remotedevice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteDeviceProcessCallback extends IInterface{
    public abstract void onResponseSystemMemoryInfo(long totalMem, long availableMem)
        throws RemoteException;
    public abstract void onResponseRunningAppProcessInfo(RemoteProcessInfoList appList) throws RemoteException;
    public abstract void onDoneKillProcess(String processName) throws RemoteException;

    public static abstract class Stub extends Binder implements IRemoteDeviceProcessCallback {

        private static final String DESCRIPTOR = "com.solvodor.iwds.remotedevice.IRemoteDeviceProcessCallback";

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it when the caller is in the same process.
            attachInterface(this, IRemoteDeviceProcessCallback.Stub.DESCRIPTOR);
        }


        /**
         * Returns null for a null binder. It returns the Stub itself when the binder is local, so
         * no marshalling happens. Otherwise it wraps the binder in a Proxy that sends every call
         * across processes.
         */
        public static IRemoteDeviceProcessCallback asInterface(IBinder binder) {
            IInterface iinterface;
            if (binder == null) {
                iinterface = null;
            } else {
                iinterface = binder.queryLocalInterface(IRemoteDeviceProcessCallback.Stub.DESCRIPTOR);
                if (iinterface == null || !(iinterface instanceof IRemoteDeviceProcessCallback)) {
                    iinterface = new IRemoteDeviceProcessCallback.Stub.Proxy(binder);
                }
            }
            return (IRemoteDeviceProcessCallback)iinterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                // Answers a descriptor query with the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(IRemoteDeviceProcessCallback.Stub.DESCRIPTOR);
                    return true;
                case 1:
                    // Checks the token that Proxy wrote with writeInterfaceToken and rejects
                    // parcels that were written for another interface.
                    data.enforceInterface(IRemoteDeviceProcessCallback.Stub.DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first long read becomes
                    // totalMem and the second becomes availableMem, matching the order Proxy
                    // writes them.
                    onResponseSystemMemoryInfo(data.readLong(), data.readLong());
                    // Writing no exception lets Proxy's readException return normally.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(IRemoteDeviceProcessCallback.Stub.DESCRIPTOR);
                    RemoteProcessInfoList appList;
                    // A leading int tells whether a list follows. Zero means null; any other value
                    // means a parcelled list comes next. Proxy writes 1 or 0.
                    if (0 != data.readInt())
                        appList = RemoteProcessInfoList.CREATOR.createFromParcel(data);
                    else
                        appList = null;
                    onResponseRunningAppProcessInfo(appList);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(IRemoteDeviceProcessCallback.Stub.DESCRIPTOR);
                    onDoneKillProcess(data.readString());
                    reply.writeNoException();
                    return true;
            }
        }

        static class Proxy implements IRemoteDeviceProcessCallback {

            /**
             * The binder of the receiving object; every call is sent through it, and asBinder
             * exposes it.
             */
            private IBinder binder;

            Proxy(IBinder ibinder) {
                binder = ibinder;
            }

            public IBinder asBinder() {
                return binder;
            }

            public void onResponseSystemMemoryInfo(long totalMem, long availableMem) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IRemoteDeviceProcessCallback.Stub.DESCRIPTOR);
                    data.writeLong(totalMem);
                    data.writeLong(availableMem);
                    // Flags 0 make this a synchronous call that waits for the reply. readException
                    // then rethrows any exception the receiver reported.
                    binder.transact(1, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onResponseRunningAppProcessInfo(RemoteProcessInfoList appList)
                throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IRemoteDeviceProcessCallback.Stub.DESCRIPTOR);
                    // The presence flag lets the receiver tell a null list from an empty one.
                    if (appList != null) {
                        data.writeInt(1);
                        appList.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    binder.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onDoneKillProcess(String processName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IRemoteDeviceProcessCallback.Stub.DESCRIPTOR);
                    data.writeString(processName);
                    binder.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
