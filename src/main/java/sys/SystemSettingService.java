/*
 * Defines a settings service that can be called across processes through Android Binder. Clients
 * call its methods through SystemSettingServiceProxy, which writes the interface token and
 * arguments into a parcel and transacts on the remote binder with a fixed code for each method.
 * The service itself subclasses SystemSettingServiceStub, whose onTransact reads those arguments
 * in the same order, calls the matching abstract method, and writes back a no-exception marker
 * plus any result. Listener arguments travel as binders and are turned back into FinishListener or
 * TouchListener objects on the receiving side.
 */
package sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SystemSettingService extends IInterface {
	
	boolean flush() throws RemoteException;
	
	boolean checkSetting(String key) throws RemoteException;
	
	void registerListener(String key, FinishListener listener) throws RemoteException;
	
	boolean setScreenTimeout(long timeout) throws RemoteException;
	
	boolean removeSetting(String key) throws RemoteException;

	void unregisterListener(String key, FinishListener listener) throws RemoteException;

	void restoreDefaults() throws RemoteException;
	
	boolean setResultListener(TouchListener resultListener) throws RemoteException;
	
	void reset() throws RemoteException;
	
	void shutdown() throws RemoteException;

	void sync() throws RemoteException;

	String getSetting(int type) throws RemoteException;

	public static abstract class SystemSettingServiceStub extends Binder implements SystemSettingService {
		
		/**
		 * Written by the proxy as the interface token and checked by enforceInterface in every
		 * case of onTransact, so client and service must use the same string.
		 */
		public static final String DESCRIPTOR = "com.pos.sdk.sys.ISystemSettingService";
		
		/**
		 * These codes define the wire format between proxy and stub. For example, shutdown is 9
		 * and reset is 10, although the interface declares reset first.
		 */
		public static final int TRANSACTION_flush = 1;
		
		public static final int TRANSACTION_checkSetting = 2;
		
		public static final int TRANSACTION_registerListener = 3;
		
		public static final int TRANSACTION_setScreenTimeout = 4;
		
		public static final int TRANSACTION_removeSetting = 5;
		
		public static final int TRANSACTION_unregisterListener = 6;
		
		public static final int TRANSACTION_restoreDefaults = 7;
		
		public static final int TRANSACTION_setResultListener = 8;
		
		public static final int TRANSACTION_shutdown = 9;
		
		public static final int TRANSACTION_reset = 10;
		
		public static final int TRANSACTION_sync = 11;
		
		public static final int TRANSACTION_getSetting = 12;
		
		public SystemSettingServiceStub() {
			// Registering the descriptor lets asInterface in the same process get this object back
			// through queryLocalInterface.
			attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * A null binder gives null, a local binder gives the service object itself, and any other
		 * binder is wrapped in a new proxy.
		 */
		public static SystemSettingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			} else {
				IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
				if (iin != null && iin instanceof SystemSettingService) {
					return ((SystemSettingService) iin);
				} else {
					return new SystemSettingService.SystemSettingServiceStub.SystemSettingServiceProxy(obj);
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
			// Holds the boolean returned by whichever method the case calls, before it is written
			// to the reply.
			boolean result;
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_flush:
				data.enforceInterface(DESCRIPTOR);
				result = flush();
				reply.writeNoException();
				// Booleans travel as an int, 1 or 0; the proxy treats any nonzero value as true.
				reply.writeInt(result?1: 0);
				return true;
			case TRANSACTION_checkSetting:
				data.enforceInterface(DESCRIPTOR);
				result = checkSetting(data.readString());
				reply.writeNoException();
				reply.writeInt(result ? 1:0);
				return true;
			case TRANSACTION_registerListener:
				data.enforceInterface(DESCRIPTOR);
				// The listener's binder is turned back into a FinishListener; a null binder gives
				// a null listener.
				registerListener(data.readString(), FinishListener.FinishListenerStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_setScreenTimeout:
				data.enforceInterface(DESCRIPTOR);
				result = setScreenTimeout(data.readLong());
				reply.writeNoException();
				reply.writeInt(result ? 1:0);
				return true;
			case TRANSACTION_removeSetting:
				data.enforceInterface(DESCRIPTOR);
				result = removeSetting(data.readString());
				reply.writeNoException();
				reply.writeInt(result ? 1:0);
				return true;
			case TRANSACTION_unregisterListener:
				data.enforceInterface(DESCRIPTOR);
				// asInterface wraps a remote binder in a new proxy on each call, so this listener
				// is a different object from the one passed to registerListener for the same
				// client; what the two share is their asBinder() value.
				unregisterListener(data.readString(), FinishListener.FinishListenerStub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			case TRANSACTION_restoreDefaults:
				data.enforceInterface(DESCRIPTOR);
				restoreDefaults();
				reply.writeNoException();
				return true;
			case TRANSACTION_setResultListener:
				data.enforceInterface(DESCRIPTOR);
				// The result listener arrives as a binder and is converted through
				// TouchListener.Stub before the call.
				result = setResultListener(TouchListener.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(result ? 1:0);
				return true;
			case TRANSACTION_shutdown:
				data.enforceInterface(DESCRIPTOR);
				shutdown();
				reply.writeNoException();
				return true;
			case TRANSACTION_reset:
				data.enforceInterface(DESCRIPTOR);
				reset();
				reply.writeNoException();
				return true;
			case TRANSACTION_sync:
				data.enforceInterface(DESCRIPTOR);
				sync();
				reply.writeNoException();
				return true;
			case TRANSACTION_getSetting:
				data.enforceInterface(DESCRIPTOR);
				String setting = getSetting(data.readInt());
				reply.writeNoException();
				// The setting string is written after the no-exception marker, which is the order
				// in which the proxy reads them.
				reply.writeString(setting);
				return true;
				
			}
			// Codes not matched above go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		public static class SystemSettingServiceProxy implements SystemSettingService {
			
			/**
			 * Every proxy method transacts on this binder.
			 */
			public IBinder remote;
			
			public SystemSettingServiceProxy(IBinder remote) {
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
			public boolean flush() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					remote.transact(TRANSACTION_flush, data, reply, 0);
					reply.readException();
					// The reply is read in the order the stub wrote it: readException first, which
					// rethrows any reported exception, and then the int result.
					return reply.readInt() != 0;
				}
				finally
				{
					// Recycling in finally returns both parcels to the pool even when transact or
					// readException throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean checkSetting(String key) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					// The key is the only argument, and the stub reads it back with readString.
					data.writeString(key);
					remote.transact(TRANSACTION_checkSetting, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void registerListener(String key, FinishListener listener)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					data.writeString(key);
					// A null listener is sent as a null binder, which asInterface on the stub side
					// turns back into null.
					data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					remote.transact(TRANSACTION_registerListener, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				
			}

			@Override
			public boolean setScreenTimeout(long timeout) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					// Written as a long to match the stub's readLong; the value is passed on
					// unchanged.
					data.writeLong(timeout);
					remote.transact(TRANSACTION_setScreenTimeout, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean removeSetting(String key) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					data.writeString(key);
					remote.transact(TRANSACTION_removeSetting, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void unregisterListener(String key, FinishListener listener)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					data.writeString(key);
					// Passes the listener's binder, not the proxy object, so the service sees the
					// same binder that registerListener sent for that listener.
					data.writeStrongBinder(listener != null ? listener.asBinder() : null);
					remote.transact(TRANSACTION_unregisterListener, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				
			}

			@Override
			public void restoreDefaults() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					remote.transact(TRANSACTION_restoreDefaults, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				
			}

			@Override
			public boolean setResultListener(TouchListener resultListener)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					// A null listener goes over the wire as a null binder.
					data.writeStrongBinder(resultListener != null ? resultListener.asBinder() : null);
					remote.transact(TRANSACTION_setResultListener, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void shutdown() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					// The call carries only the interface token; shutdown, reset, sync and
					// restoreDefaults each send no arguments and read back only the exception
					// marker.
					remote.transact(TRANSACTION_shutdown, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				
			}

			@Override
			public void reset() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					remote.transact(TRANSACTION_reset, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				
			}

			@Override
			public void sync() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					remote.transact(TRANSACTION_sync, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				
			}

			@Override
			public String getSetting(int type) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(getInterfaceDescriptor());
					// The type is sent as an int, and the stub reads it with readInt.
					data.writeInt(type);
					remote.transact(TRANSACTION_getSetting, data, reply, 0);
					reply.readException();
					// Returns whatever string the service wrote after the no-exception marker.
					return reply.readString();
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
