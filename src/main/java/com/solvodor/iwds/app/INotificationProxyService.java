/*
 * Defines a Binder interface for posting and cancelling notes by source and id, and for
 * registering notification backends by action and category. Stub is the service side: onTransact
 * checks the interface token, reads the arguments in a fixed order, calls the implementation and
 * writes a no-exception marker plus any boolean result. NotificationProxyClient is the caller side
 * and writes the same arguments in the same order, so both sides must change together. asInterface
 * returns the local object directly when one exists in the process and a proxy otherwise.
 */
package com.solvodor.iwds.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface INotificationProxyService extends IInterface {

    public boolean notify(String src, int id, Note note) throws RemoteException;

    public void cancel(String src, int id) throws RemoteException;

    public void cancelAll(String src) throws RemoteException;

    public boolean registerBackend(INotificationServiceBackend backend, String action,
            String category) throws RemoteException;

    public boolean unregisterBackend(String action, String category) throws RemoteException;

    /**
     * Subclass this on the service side and implement the five interface methods; the constructor
     * registers this object under the interface descriptor so queryLocalInterface can find it
     * in-process.
     */
    public static abstract class Stub extends Binder implements INotificationProxyService {

        public Stub() {
            attachInterface(this, "com.solvodor.iwds.app.INotificationProxyService");
        }

        /**
         * Returns null for a null binder; a same-process Stub is returned as-is so calls skip
         * parceling, while any other binder is wrapped in a new proxy.
         */
        public static INotificationProxyService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.solvodor.iwds.app.INotificationProxyService");
            if ((iin != null) && (iin instanceof INotificationProxyService)) {
                return (INotificationProxyService) iin;
            }
            return new NotificationProxyClient(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag)
                                                                               throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query with the same string the proxy writes as
                // its token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.solvodor.iwds.app.INotificationProxyService");
                    return true;
                }
                case TRANSACTION_notify: {
                    // Throws SecurityException if the caller's token does not match the
                    // descriptor, before any argument is read.
                    data.enforceInterface("com.solvodor.iwds.app.INotificationProxyService");

                    String src;
                    int id;
                    Note note;

                    src = data.readString();
                    id = data.readInt();

                    note = null;

                    // A leading int flags whether a Note follows: 0 means null, and any other
                    // value means the Note's fields come next, matching the 1 or 0 the proxy
                    // writes.
                    if (data.readInt() != 0) {
                        note = Note.CREATOR.createFromParcel(data);
                    }

                    boolean result = this.notify(src, id, note);

                    // The boolean goes back as int 1 for true and 0 for false, after the
                    // no-exception header that the proxy reads first.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface("com.solvodor.iwds.app.INotificationProxyService");

                    String src;
                    int id;

                    src = data.readString();
                    id = data.readInt();

                    // cancel returns nothing, so the reply carries only the no-exception header.
                    this.cancel(src, id);

                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelAll: {
                    data.enforceInterface("com.solvodor.iwds.app.INotificationProxyService");

                    String src;
                    src = data.readString();

                    this.cancelAll(src);

                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerBackend: {
                    data.enforceInterface("com.solvodor.iwds.app.INotificationProxyService");

                    INotificationServiceBackend backend;
                    String action;
                    String category;

                    // Converts the received binder back into a backend interface, local or
                    // proxied, through that type's own asInterface.
                    backend =
                            INotificationServiceBackend.Stub.asInterface(data.readStrongBinder());
                    action = data.readString();
                    category = data.readString();

                    boolean result = this.registerBackend(backend, action, category);

                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unregisterBackend: {
                    data.enforceInterface("com.solvodor.iwds.app.INotificationProxyService");

                    String action;
                    String category;

                    action = data.readString();
                    category = data.readString();

                    boolean result = this.unregisterBackend(action, category);

                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flag);
        }

        /**
         * Client-side proxy: each method marshals its arguments into a pooled Parcel, makes a
         * blocking transact call and unpacks the reply.
         */
        static class NotificationProxyClient implements INotificationProxyService {

            /**
             * The remote binder that every call is sent to; asBinder also returns it, so the proxy
             * can be passed on as the service itself.
             */
            private IBinder remote;

            NotificationProxyClient(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean notify(String src, int id, Note note) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, so they are
                // released even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    // The token lets the Stub's enforceInterface confirm that the caller targets
                    // this interface.
                    data.writeInterfaceToken("com.solvodor.iwds.app.INotificationProxyService");
                    data.writeString(src);
                    data.writeInt(id);
                    // Example: a null note is sent as a single 0, and a non-null note as 1
                    // followed by its own written fields.
                    if (note != null) {
                        data.writeInt(1);
                        note.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Flags 0 makes this a blocking call that waits for the reply.
                    remote.transact(TRANSACTION_notify, data, reply, 0);
                    // Rethrows any exception the service side wrote into the reply before the
                    // result is read.
                    reply.readException();
                    // Any nonzero int reads as true.
                    result = (reply.readInt() != 0);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void cancel(String src, int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.solvodor.iwds.app.INotificationProxyService");
                    data.writeString(src);
                    data.writeInt(id);

                    remote.transact(TRANSACTION_cancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelAll(String src) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.solvodor.iwds.app.INotificationProxyService");
                    data.writeString(src);

                    remote.transact(TRANSACTION_cancelAll, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean registerBackend(INotificationServiceBackend backend, String action,
                    String category) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("com.solvodor.iwds.app.INotificationProxyService");

                    // A null backend is sent as a null binder; otherwise its binder is written so
                    // the service can call back into this process.
                    IBinder _b = null;
                    if (backend != null)
                        _b = backend.asBinder();
                    data.writeStrongBinder(_b);

                    data.writeString(action);
                    data.writeString(category);

                    remote.transact(TRANSACTION_registerBackend, data, reply, 0);
                    reply.readException();
                    result = (reply.readInt() != 0);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean unregisterBackend(String action, String category)
                                                                             throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result = false;
                try {
                    data.writeInterfaceToken("com.solvodor.iwds.app.INotificationProxyService");

                    data.writeString(action);
                    data.writeString(category);

                    remote.transact(TRANSACTION_unregisterBackend, data, reply, 0);
                    reply.readException();
                    result = (reply.readInt() != 0);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
        /**
         * Transaction codes start at FIRST_CALL_TRANSACTION and increase by one per method; Stub
         * and proxy share these constants, so both sides must be built with the same values.
         */
        static final int TRANSACTION_notify = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_cancel = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_cancelAll = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_registerBackend = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_unregisterBackend = (IBinder.FIRST_CALL_TRANSACTION + 4);
    }

}
