/*
 * Defines a Binder IPC interface with two calls, each carrying one optional LedData. LedStub is
 * extended on the serving side: onTransact decodes incoming parcels and dispatches to the abstract
 * methods. LedProxy is used on the calling side and writes the same layout: interface token, a 1/0
 * presence flag, then the LedData body. Both sides must agree on the descriptor and transaction
 * codes.
 */
package device.led;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILed extends IInterface {
	void setLedData(LedData ledData) throws RemoteException;

	void setLedBlink(LedData ledData) throws RemoteException;

	abstract class LedStub extends Binder implements ILed {

		/**
		 * The proxy writes this as the interface token, enforceInterface checks it, and
		 * attachInterface registers it for local lookup.
		 */
		public static final String DESCRIPTOR = "com.pos.sdk.led.ILed";

		/**
		 * Transaction codes select the method on the receiving side, so proxy and stub must use
		 * identical numbers.
		 */
		public static final int TRANSACTION_setLedData = 1;

		public static final int TRANSACTION_setLedBlink = 2;


		public LedStub() {
			// Registering lets queryLocalInterface return this stub, so same-process callers skip
			// parceling.
			attachInterface(this, DESCRIPTOR);
		}

		public static ILed asInterface(final IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A binder in the same process yields the stub directly; a remote one gets wrapped in
			// a proxy.
			final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof ILed) {
				return (ILed) iin;
			}
			return new LedProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(final int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			// Answers descriptor queries without calling any LED method.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_setLedData: {
				data.enforceInterface(DESCRIPTOR);
				LedData requestData;
				// A nonzero flag means a LedData body follows; zero delivers null to the
				// implementation.
				if ((0 != data.readInt())) {
					requestData = LedData.CREATOR.createFromParcel(data);
				} else {
					requestData = null;
				}
				this.setLedData(requestData);
				// Lets the proxy's readException return normally.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_setLedBlink: {
				data.enforceInterface(DESCRIPTOR);
				LedData requestData;
				if ((0 != data.readInt())) {
					requestData = LedData.CREATOR.createFromParcel(data);
				} else {
					requestData = null;
				}
				this.setLedBlink(requestData);
				reply.writeNoException();
				return true;
			}

			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		public static class LedProxy implements ILed {

			public IBinder mRemote;

			public LedProxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void setLedData(LedData ledData) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Writes 1 plus the body, or 0 for null, matching the stub's read order.
					if (null != ledData) {
						data.writeInt(1);
						ledData.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// Flags 0 make the call synchronous, blocking until the reply arrives.
					mRemote.transact(LedStub.TRANSACTION_setLedData, data, reply, 0);
					// Rethrows an exception the remote side reported in the reply.
					reply.readException();
				} finally {
					// Recycles both parcels even when transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void setLedBlink(LedData ledData) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (null != ledData) {
						data.writeInt(1);
						ledData.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					mRemote.transact(LedStub.TRANSACTION_setLedBlink, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

		}
	}
}
