package com.solvodor.iwds.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * A backend that the notification proxy hands notes to; it crosses the proxy as a binder.
 */
public interface INotificationServiceBackend extends IInterface {

    public static abstract class Stub extends Binder implements INotificationServiceBackend {
        private static final String DESCRIPTOR = "com.solvodor.iwds.app.INotificationServiceBackend";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder; the local object for a binder of this process. */
        public static INotificationServiceBackend asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof INotificationServiceBackend) {
                return (INotificationServiceBackend) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static class Proxy implements INotificationServiceBackend {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
