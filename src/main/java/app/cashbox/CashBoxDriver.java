/*
 * Defines a Binder IPC contract for handing one listener to a cash box service, in three roles.
 * The stub runs in the serving process, where onTransact unpacks an incoming call and passes the
 * listener binder to setListener. The proxy runs in the calling process and packs the same call
 * into a Parcel sent through the remote binder. asInterface picks between them, and a process-wide
 * default implementation, accepted at most once, takes calls the remote side does not handle.
 */
package app.cashbox;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CashBoxDriver extends IInterface {
    void setListener(CashBoxListener listener) throws RemoteException;

    abstract class CashBoxDriverStub extends Binder implements CashBoxDriver {
        public static final String DESCRIPTOR = "com.morefun.yapi.device.cashbox.CashBoxDriver";
        public static final int TRANSACTION_setListener = 1;

        public CashBoxDriverStub() {
            // Registers this object under the descriptor, so queryLocalInterface in the same
            // process returns it directly instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static CashBoxDriver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null local interface means the binder lives in this process, so calls skip
            // parceling; a remote binder is wrapped in a new proxy on each call.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof CashBoxDriver)) {
                return new CashBoxDriverProxy(obj);
            }
            return (CashBoxDriver) iInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_setListener) {
                // the interface transaction: reply with the descriptor
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Checks the token written by the proxy's writeInterfaceToken, so a caller speaking
            // another interface is rejected before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            setListener(CashBoxListener.CashBoxListenerStub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        }

        public static class CashBoxDriverProxy implements CashBoxDriver {
            public static CashBoxDriver sDefaultImpl;
            public IBinder mRemote;

            public CashBoxDriverProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void setListener(CashBoxListener cashBoxListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(cashBoxListener != null ? cashBoxListener.asBinder() : null);
                    // Flags 0 makes the call wait for the reply. When transact returns false and a
                    // default is set, the call goes to that default instead; otherwise
                    // readException rethrows any exception the stub recorded.
                    if (this.mRemote.transact(TRANSACTION_setListener, data, reply, 0) || CashBoxDriverStub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    CashBoxDriverStub.getDefaultImpl().setListener(cashBoxListener);
                } finally {
                    // Runs on every path, including thrown exceptions, so both pooled parcels are
                    // returned.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static boolean setDefaultImpl(CashBoxDriver cashBoxDriver) {
            if (CashBoxDriverProxy.sDefaultImpl != null || cashBoxDriver == null) {
                return false;
            }
            CashBoxDriverProxy.sDefaultImpl = cashBoxDriver;
            return true;
        }

        public static CashBoxDriver getDefaultImpl() {
            return CashBoxDriverProxy.sDefaultImpl;
        }
    }

    class CashBoxDriverDefault implements CashBoxDriver {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void setListener(CashBoxListener cashBoxListener) throws RemoteException {}
    }
}
