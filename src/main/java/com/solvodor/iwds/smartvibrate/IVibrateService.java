/*
 * Carries a single vibrate request across Android Binder IPC: an int array goes in, and an int
 * result plus the possibly modified array come back. Stub is the service side; it decodes incoming
 * transactions and calls the service's Drv2605Vibrate. Proxy is the caller side; it writes the
 * same fields in the same order and sends them through the remote IBinder.
 */
package com.solvodor.iwds.smartvibrate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVibrateService extends IInterface {

	public int Drv2605Vibrate(int[] intData) throws RemoteException;
	
	static abstract class Stub extends Binder implements IVibrateService {

		private static final String DESCRIPTOR = "com.solvodor.iwds.smartvibrate.IVibrateService";

		/**
		 * Proxy and Stub must use the same code for this call, and it must stay within the user
		 * transaction range.
		 */
		static final int TRANSACTION_Drv2605 = IBinder.FIRST_CALL_TRANSACTION + 0;
		
		public Stub() {
			// Registering the descriptor lets queryLocalInterface find this object, so callers in
			// the same process get it directly instead of a Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		public static IVibrateService asInterface(IBinder obj) {
        	if((obj == null)) {
        		return null;
        	}
        	IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        	if ((iin != null) && (iin instanceof IVibrateService)) {
        		return (IVibrateService)iin;
        	}
        	return new IVibrateService.Stub.Proxy(obj);
        }
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
		throws RemoteException {
			switch (code)
			{
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				
				case TRANSACTION_Drv2605: {
					// Rejects the parcel unless it begins with the token that Proxy writes with
					// writeInterfaceToken; the reads below must mirror Proxy's writes in order.
					data.enforceInterface(DESCRIPTOR);
					int[] _arg0 = data.createIntArray();
					int _result = this.Drv2605Vibrate(_arg0);
					reply.writeNoException();
					reply.writeInt(_result);
					// the array is written back so the caller sees changes made by the service
					reply.writeIntArray(_arg0);
					return true;
				}				
			}
			return super.onTransact(code, data, reply, flags);
		}
		
		static class Proxy implements IVibrateService {

			private IBinder mRemote;
			
			Proxy(IBinder remote) {
				mRemote = remote;
			}
			
			@Override
			public IBinder asBinder() {
				return mRemote;
			}
			
			public int Drv2605Vibrate(int[] intData) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeIntArray(intData);
					mRemote.transact(Stub.TRANSACTION_Drv2605, _data, _reply, 0);
					// Rethrows any exception the service reported before the result is read, so
					// the int and the array are read only after a successful call.
					_reply.readException();
					_result = _reply.readInt();
					// Copies the returned values into the caller's own array in place.
					_reply.readIntArray(intData);
				} finally {
					// Recycling in finally returns both parcels to the pool even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}
}
