/*
 * Binder IPC contract with a single call that asks whether the cash box is ready. Stub runs on the
 * service side: onTransact checks the caller's interface token, calls the real isCashBoxReady and
 * writes the result into the reply. Proxy2 runs on the client side and packs the call into parcels
 * sent to the remote binder. asInterface chooses between the two for a given binder.
 */
package cashbox2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AidlCashBox extends IInterface {

    boolean isCashBoxReady() throws RemoteException;

    public static abstract class Stub extends Binder implements AidlCashBox {
        public static final String DESCRIPTOR = "com.pos.sdk.cashbox.AidlCashBox";
        /**
         * Proxy2 sends this code and onTransact dispatches on it, so both sides must use the same
         * value.
         */
        public static final int TRANSACTION_isCashBoxReady = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; an object in the same process is used directly without
         * parceling, and any other binder is wrapped in a proxy.
         */
        public static AidlCashBox asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);

            if (iInterface != null && (iInterface instanceof AidlCashBox)) {
                return (AidlCashBox) iInterface;
            }
            return new Proxy2(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isCashBoxReady:
                    // Checks the token written at the proxy's writeInterfaceToken, so a caller
                    // using another descriptor is rejected before the implementation runs.
                    data.enforceInterface(DESCRIPTOR);
                    boolean res = isCashBoxReady();
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0, and the proxy reads any nonzero value
                    // as true.
                    reply.writeInt(res ? 1 : 0);
                    return true;
            }
            // Codes this stub does not know fall back to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy2 implements AidlCashBox {
            public IBinder mRemote;

            public Proxy2(IBinder recB) {
                mRemote = recB;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean isCashBoxReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean res = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isCashBoxReady, data, reply, 0);
                    // Rethrows any exception the remote side wrote in place of writeNoException,
                    // before the result is read.
                    reply.readException();
                    res = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return res;
            }
        }
    }
}
