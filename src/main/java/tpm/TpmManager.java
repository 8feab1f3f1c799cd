/*
 * Binder interface with one call, transceive, which sends a byte array and gets one back.
 * TpmManagerStub serves it on the service side: it checks the interface token and writes the
 * result into the reply. TpmManagerProxy marshals the array for a remote binder, and asInterface
 * chooses between the two. A process-wide default implementation can be registered once; the proxy
 * uses it when the remote transact returns false. NullTpmManager answers every call with null.
 */
package tpm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TpmManager extends IInterface {
    byte[] transceive(byte[] request) throws RemoteException;

    public static abstract class TpmManagerStub extends Binder implements TpmManager {
        public static final String DESCRIPTOR = "com.morefun.yapi.device.tpm.TpmManager";
        public static final int TRANSACTION_TRANSCEIVE = 1;

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public TpmManagerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static TpmManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A binder from the same process yields its own object, so calls skip parceling;
            // otherwise every call goes through a proxy.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof TpmManager)) {
                return new TpmManagerProxy(iBinder);
            }
            return (TpmManager) queryLocalInterface;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_TRANSCEIVE) {
                // INTERFACE_TRANSACTION is answered with the descriptor so callers can check
                // which interface the binder serves.
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // enforceInterface throws a SecurityException when the caller's token is not this
            // descriptor.
            data.enforceInterface(DESCRIPTOR);
            byte[] transceive = transceive(data.createByteArray());
            // Writing no exception first lets the proxy's readException pass before it reads the
            // array.
            reply.writeNoException();
            reply.writeByteArray(transceive);
            return true;
        }

        public static class TpmManagerProxy implements TpmManager {
            public static TpmManager sDefaultImpl;
            public IBinder remote;

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }

            public TpmManagerProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            public String getInterfaceDescriptor() {
                return TpmManagerStub.DESCRIPTOR;
            }

            @Override
            public byte[] transceive(byte[] request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(TpmManagerStub.DESCRIPTOR);
                    data.writeByteArray(request);
                    // The default implementation is used only when transact returns false and one
                    // is set. Otherwise the reply is read, and readException rethrows any
                    // exception the service wrote.
                    if (!this.remote.transact(TRANSACTION_TRANSCEIVE, data, reply, 0) && TpmManagerStub.getDefaultImpl() != null) {
                        return sDefaultImpl.transceive(request);
                    }
                    reply.readException();
                    return reply.createByteArray();
                } finally {
                    // Both parcels go back to the pool on every path, including the delegated one.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static boolean setDefaultImpl(TpmManager tpmManager) {
            // Registration succeeds only once: a second call or a null argument returns false and
            // keeps the current default.
            if (TpmManagerProxy.sDefaultImpl != null || tpmManager == null) {
                return false;
            }
            TpmManagerProxy.sDefaultImpl = tpmManager;
            return true;
        }

        public static TpmManager getDefaultImpl() {
            return TpmManagerProxy.sDefaultImpl;
        }
    }

    public static class NullTpmManager implements TpmManager {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override
        public byte[] transceive(byte[] request) throws RemoteException {
            return null;
        }
    }
}
