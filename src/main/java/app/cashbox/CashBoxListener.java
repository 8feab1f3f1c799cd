/*
 * Defines the Binder IPC contract through which a cash box service delivers int event codes to a
 * registered listener. The stub's onTransact reads the code and calls onEvent in the receiving
 * process, while the proxy writes the code into a Parcel and sends it through the remote binder.
 * asInterface returns the local object when it shares the process and a proxy otherwise, and a
 * once-settable default implementation receives events the remote side does not handle.
 */
package app.cashbox;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CashBoxListener extends IInterface {
    void onEvent(int event) throws RemoteException;

    abstract class CashBoxListenerStub extends Binder implements CashBoxListener {
        public static final String DESCRIPTOR = "com.morefun.yapi.device.cashbox.CashBoxListener";
        public static final int TRANSACTION_onEvent = 1;

        public CashBoxListenerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static CashBoxListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A null binder yields null; a binder from another process, or one whose local
            // interface is not a CashBoxListener, gets a fresh proxy.
            IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof CashBoxListener)) {
                return new CashBoxListenerProxy(obj);
            }
            return (CashBoxListener) iInterface;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_onEvent) {
                // the interface transaction: reply with the descriptor
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            // The int is read in the position the proxy wrote it, right after the interface token,
            // and is passed to onEvent unchanged.
            onEvent(data.readInt());
            reply.writeNoException();
            return true;
        }

        public static class CashBoxListenerProxy implements CashBoxListener {
            public static CashBoxListener sDefaultImpl;
            public IBinder mRemote;

            public CashBoxListenerProxy(IBinder iBinder) {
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
            public void onEvent(int event) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(event);
                    // A false return from transact, with a default set, reroutes the event to that
                    // default; otherwise readException rethrows any exception the stub wrote into
                    // the reply.
                    if (this.mRemote.transact(TRANSACTION_onEvent, data, reply, 0) || CashBoxListenerStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        CashBoxListenerStub.getDefaultImpl().onEvent(event);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static boolean setDefaultImpl(CashBoxListener cashBoxListener) {
            // Returns false and keeps the current value when a default already exists or the
            // argument is null, so only the first non-null default is accepted through this
            // method.
            if (CashBoxListenerProxy.sDefaultImpl != null || cashBoxListener == null) {
                return false;
            }
            CashBoxListenerProxy.sDefaultImpl = cashBoxListener;
            return true;
        }

        public static CashBoxListener getDefaultImpl() {
            return CashBoxListenerProxy.sDefaultImpl;
        }
    }

    class CashBoxListenerDefault implements CashBoxListener {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onEvent(int event) throws RemoteException {}
    }
}
