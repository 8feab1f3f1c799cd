/*
 * Carries restore progress reports between processes over Binder. RestoreObserverStub is the
 * receiving side: a subclass implements notifyRestore, and onTransact unpacks each incoming call
 * into it. RestoreObserverProxy is the sending side: it packs the progress int and the description
 * string into a Parcel and transacts against the remote binder. asInterface chooses between the
 * two, returning the local stub when caller and implementation share a process and a proxy
 * otherwise.
 */
package app.system.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RestoreObserver extends IInterface {
    void notifyRestore(int progress, String des) throws RemoteException;

    abstract class RestoreObserverStub extends Binder implements RestoreObserver {
        /**
         * Interface token that the proxy writes first and the stub checks with enforceInterface,
         * so both sides must hold the same string.
         */
        public static final String DESCRIPTOR = "com.xgd.smartpos.manager.system.IRestoreObserver";
        /**
         * Code that the proxy sends and onTransact matches on; peers built against a different
         * value would not reach notifyRestore.
         */
        public static final int TRANSACTION_notifyRestore = IBinder.FIRST_CALL_TRANSACTION;

        public RestoreObserverStub() {
            this.attachInterface(this, RestoreObserverStub.DESCRIPTOR);
        }

        public static RestoreObserver asInterface(IBinder binder) {
            if (binder == null) {
                return null;

            } else {
                // queryLocalInterface finds the stub only when it lives in this process, so the
                // call skips marshalling; a remote binder yields null and gets wrapped in a proxy.
                IInterface iInterface = binder.queryLocalInterface(RestoreObserverStub.DESCRIPTOR);
                if (iInterface != null && iInterface instanceof RestoreObserver) {
                    return (RestoreObserver) iInterface;
                } else {
                    return new RestoreObserverProxy(binder);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            switch (code){
                case INTERFACE_TRANSACTION: {
                    reply.writeString(RestoreObserverStub.DESCRIPTOR);
                    return true;
                }
                case RestoreObserverStub.TRANSACTION_notifyRestore: {
                    data.enforceInterface(RestoreObserverStub.DESCRIPTOR);
                    // Reads follow the proxy's write order, int then string; swapping them would
                    // misread the data.
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    notifyRestore(_arg0, _arg1);
                    // Marks success so that the proxy's readException returns normally.
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes other than those above go to Binder, which handles system transactions
                    // and reports unknown codes as unhandled.
                    return super.onTransact(code, data, reply, flag);
            }
        }

        public static class RestoreObserverProxy implements RestoreObserver {
            public IBinder remote;

            public RestoreObserverProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return RestoreObserverStub.DESCRIPTOR;
            }

            @Override
            public void notifyRestore(int progress, String des) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(RestoreObserverStub.DESCRIPTOR);
                    _data.writeInt(progress);
                    _data.writeString(des);
                    // Flag 0 makes this a blocking call that returns only after the stub has
                    // written its reply.
                    remote.transact(RestoreObserverStub.TRANSACTION_notifyRestore, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Parcels come from a shared pool, so finally returns both even when transact
                    // or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

}
