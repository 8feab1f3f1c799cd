package app.device3;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract with one call, getDevice, that returns the IBinder for a requested DeviceId.
 * Stub is the receiving side: it decodes transaction 1 and dispatches to its own getDevice. Proxy
 * is the calling side: it encodes the same request and sends it. Both sides must write and read
 * the parcel in the same order: interface token, presence flag, then the DeviceId.
 */
public interface IDeviceManager extends IInterface {

	IBinder getDevice(final DeviceId deviceId) throws RemoteException;

	public abstract class Stub extends Binder implements IDeviceManager {
		public static final String DESCRIPTOR = "com.pos.sdk.IDeviceManager";
		public static final int TRANSACTION_getDevice = 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder from this process returns its local object, so calls
		 * skip parcelling; any other binder gets a Proxy.
		 */
		public static IDeviceManager asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
			if (iInterface != null && iInterface instanceof IDeviceManager) {
				return (IDeviceManager) iInterface;
			}
			return new Proxy(binder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {

			switch (code) {
				// Answers the standard descriptor query with DESCRIPTOR.
				case INTERFACE_TRANSACTION:
					reply.writeString(DESCRIPTOR);
					return true;
				case TRANSACTION_getDevice: {
					data.enforceInterface(DESCRIPTOR);
					DeviceId deviceId;
					// Flag 0 means the caller sent a null DeviceId; otherwise the id follows and
					// is rebuilt from the parcel.
					if (data.readInt() != 0) {
						deviceId = DeviceId.CREATOR.createFromParcel(data);
					} else {
						deviceId = null;
					}
					IBinder result = this.getDevice(deviceId);
					// The no-exception header must come before the binder, because Proxy reads it
					// first with readException.
					reply.writeNoException();
					reply.writeStrongBinder(result);
					return true;
				}
				default:
					return super.onTransact(code, data, reply, flags);
			}
		}

		public static class Proxy implements IDeviceManager {
			public IBinder remote;

			public Proxy(IBinder binder) {
				remote = binder;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public IBinder getDevice(DeviceId id) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				IBinder res;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (id != null) {
						data.writeInt(1);
						id.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// Flags 0 make this a blocking call that waits for the reply; readException
					// rethrows any exception the other side wrote.
					remote.transact(TRANSACTION_getDevice, data, reply, 0);
					reply.readException();
					res = reply.readStrongBinder();
				} finally {
					// Both parcels go back to the pool in finally, even when transact or
					// readException throws.
					reply.recycle();
					data.recycle();
				}
				return res;
			}
		}
	}
}
