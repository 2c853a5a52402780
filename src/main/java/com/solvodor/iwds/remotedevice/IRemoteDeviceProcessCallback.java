package com.solvodor.iwds.remotedevice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract for returning remote device memory, process list and kill results; the Stub
 * receives calls, the Proxy sends them, and both must use the same transaction codes and field
 * order.
 */
public interface IRemoteDeviceProcessCallback extends IInterface{
    public abstract void onResponseSystemMemoryInfo(long totalMem, long availableMem)
        throws RemoteException;
    public abstract void onResponseRunningAppProcessInfo(RemoteProcessInfoList appList) throws RemoteException;
    public abstract void onDoneKillProcess(String processName) throws RemoteException;

    public static abstract class Stub extends Binder implements IRemoteDeviceProcessCallback {

        private static final String DESCRIPTOR = "com.solvodor.iwds.remotedevice.IRemoteDeviceProcessCallback";

        public Stub() {
            attachInterface(this, IRemoteDeviceProcessCallback.Stub.DESCRIPTOR);
        }


        /**
         * Returns null for a null binder, the local object when the descriptor matches in this
         * process, and otherwise a Proxy that marshals calls.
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

        public boolean onTransact(int transact, Parcel parcel, Parcel parcel1, int i)
            throws RemoteException {
            switch (transact) {
                default:
                    return super.onTransact(transact, parcel, parcel1, i);
                // Answers the interface descriptor query by writing the descriptor into the reply.
                case 1598968902:
                    parcel1.writeString(IRemoteDeviceProcessCallback.Stub.DESCRIPTOR);
                    return true;
                case 1:
                    // Rejects parcels whose interface token is not this descriptor.
                    parcel.enforceInterface(IRemoteDeviceProcessCallback.Stub.DESCRIPTOR);
                    // Java evaluates arguments left to right, so total memory is read before
                    // available memory, matching the Proxy's write order.
                    onResponseSystemMemoryInfo(parcel.readLong(), parcel.readLong());
                    parcel1.writeNoException();
                    return true;
                case 2:
                    parcel.enforceInterface(IRemoteDeviceProcessCallback.Stub.DESCRIPTOR);
                    RemoteProcessInfoList appList;
                    // A leading int of 0 means the sender passed null; any other value means a
                    // list follows.
                    if (0 != parcel.readInt())
                        appList = (RemoteProcessInfoList)RemoteProcessInfoList.CREATOR.createFromParcel(parcel);
                    else
                        appList = null;
                    onResponseRunningAppProcessInfo(appList);
                    parcel1.writeNoException();
                    return true;
                case 3:
                    parcel.enforceInterface(IRemoteDeviceProcessCallback.Stub.DESCRIPTOR);
                    onDoneKillProcess(parcel.readString());
                    parcel1.writeNoException();
                    return true;
            }
        }

        static class Proxy implements IRemoteDeviceProcessCallback {

            private IBinder binder;

            Proxy(IBinder ibinder) {
                binder = ibinder;
            }

            public IBinder asBinder() {
                return binder;
            }

            public void onResponseSystemMemoryInfo(long l, long l1) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(IRemoteDeviceProcessCallback.Stub.DESCRIPTOR);
                    parcel.writeLong(l);
                    parcel.writeLong(l1);
                    // Flag 0 makes this a blocking call that waits for the reply parcel.
                    binder.transact(1, parcel, parcel1, 0);
                    // Rethrows an exception the receiving side wrote into the reply.
                    parcel1.readException();
                } finally {
                    // Both parcels are recycled in finally so they return to the pool even if the
                    // transaction throws.
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public void onResponseRunningAppProcessInfo(RemoteProcessInfoList appList)
                throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(IRemoteDeviceProcessCallback.Stub.DESCRIPTOR);
                    if (appList != null) {
                        parcel.writeInt(1);
                        appList.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    binder.transact(2, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public void onDoneKillProcess(String s) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(IRemoteDeviceProcessCallback.Stub.DESCRIPTOR);
                    parcel.writeString(s);
                    binder.transact(3, parcel, parcel1, 0);
                    parcel1.readException();
                } finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }
        }
    }
}
