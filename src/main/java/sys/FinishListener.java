/*
 * Defines a listener with two callbacks that can be called across processes through Android
 * Binder. FinishListenerStub is the receiving side: subclasses implement onFinish and onError, and
 * onTransact unpacks each incoming parcel by its transaction code and calls them.
 * FinishListenerProxy is the sending side: it packs the interface token and arguments into a
 * parcel, transacts on the remote binder, and rethrows any exception written in the reply.
 * asInterface chooses between the two for a given binder.
 */
package sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FinishListener extends IInterface {
	
	void onFinish() throws RemoteException;
	
	void onError(int errCode, String message) throws RemoteException;
	
	public static abstract class FinishListenerStub extends Binder implements FinishListener {
		
		/**
		 * The proxy writes this descriptor as the interface token, and the stub checks it with
		 * enforceInterface, so both sides must use the same string.
		 */
		public static final String DESCRIPTOR = "com.pos.sdk.sys.FinishListener";
		
		/**
		 * The proxy and the stub share these codes; changing a code on one side only would route
		 * calls to the wrong method.
		 */
		public static final int TRANSACTION_onFinish = 1;

		public static final int TRANSACTION_onError = 2;
		
		public FinishListenerStub() {
			// Registering the descriptor lets queryLocalInterface in the same process return this
			// object directly.
			attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Returns null for a null binder. A binder in the same process gives back the local
		 * object, so no parceling takes place. Otherwise a new proxy wraps the binder.
		 */
		public static FinishListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			} else {
				IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
				if (iin != null && iin instanceof FinishListener) {
					return ((FinishListener) iin);
				} else {
					return new FinishListener.FinishListenerStub.FinishListenerProxy(obj);
				}
			}
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onFinish: {
				data.enforceInterface(DESCRIPTOR);
				onFinish();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onError: {
				data.enforceInterface(DESCRIPTOR);
				// Arguments are read in the order the proxy writes them: the int first, then the
				// string.
				onError(data.readInt(), data.readString());
				reply.writeNoException();
				return true;
			}
			}
			// Codes not handled here go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		public static class FinishListenerProxy implements FinishListener {
			
			public IBinder remote;
			
			public FinishListenerProxy(IBinder remote) {
				super();
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}
			
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void onFinish() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					remote.transact(TRANSACTION_onFinish, data, reply, 0);
					// readException rethrows on the caller's side any exception the stub reported;
					// otherwise it returns normally.
					reply.readException();
				}
				finally
				{
					// Recycling in finally returns both parcels to the pool even when transact
					// throws.
					reply.recycle();
					data.recycle();
				}
				
			}

			@Override
			public void onError(int errCode, String message)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					data.writeInt(errCode);
					data.writeString(message);
					remote.transact(TRANSACTION_onError, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}				
			}
			
		}
	}	
}
