/*
 * Binder IPC contract for four remote calls: a client gets an IDataService from asInterface, and
 * each Proxy2 method writes the descriptor token and its arguments into a parcel and transacts
 * with a code; the service's Stub subclass receives that in onTransact, checks the token, calls
 * the matching abstract method and writes a no-exception marker followed by the result. Codes,
 * argument order and reply order must match on both sides.
 */
package pos.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataService extends IInterface {
    abstract class Stub extends Binder implements IDataService {
        /**
         * Written as the interface token by every proxy call and checked by enforceInterface on
         * the stub side; it is also the reply to INTERFACE_TRANSACTION.
         */
        public static final String DESCRIPTOR = "com.xgd.smartpos.nativemanager.IDataService";

        /**
         * Transaction codes shared by proxy and stub; changing one side alone routes calls to the
         * wrong method.
         */
        public static final int TRANSACTION_reset = 1;
        public static final int TRANSACTION_queryCount = 2;
        public static final int TRANSACTION_queryValue = 3;
        public static final int TRANSACTION_getStatus = 4;

        public Stub() {
            // Registering this object lets queryLocalInterface return it directly when the caller
            // is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_reset: {
                    // Reads the interface token and throws SecurityException if it differs from
                    // DESCRIPTOR, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    this.reset();
                    // The no-exception marker goes before the result because the proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_queryCount: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    int _result = this.queryCount(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_queryValue: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    int _result = this.queryValue(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Codes not handled above fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Returns the local implementation if present, else a proxy over the binder.
         */
        public static IDataService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null local interface means the binder lives in this process, so calls skip
            // parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDataService))) {
                return ((IDataService) iin);
            }
            // Otherwise each call wraps the binder in a new proxy.
            return new Proxy2(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Client side proxy that forwards calls over the binder.
         */
        public static class Proxy2 implements IDataService {
            public IBinder remote;

            public Proxy2(IBinder remote) {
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
            public void reset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                // Both parcels are recycled in finally so they return to the pool even when
                // transact or readException throws.
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes a blocking call that waits for the reply.
                    remote.transact(Stub.TRANSACTION_reset, _data, _reply, 0);
                    // Rethrows any exception the stub side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int queryCount(String s) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The string follows the token, matching the stub's readString after
                    // enforceInterface; a null string arrives as null.
                    _data.writeString(s);
                    remote.transact(Stub.TRANSACTION_queryCount, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException succeeds, so a remote failure never yields a
                    // result value.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int queryValue(String s) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(s);
                    remote.transact(Stub.TRANSACTION_queryValue, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getStatus, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }

    /**
     * Implemented by the Stub subclass on the service side and reached remotely through Proxy2.
     */
    public void reset() throws RemoteException;

    public int queryCount(String value) throws RemoteException;

    public int queryValue(String column) throws RemoteException;

    public int getStatus() throws RemoteException;
}
