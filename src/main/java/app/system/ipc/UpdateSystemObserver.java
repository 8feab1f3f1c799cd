/*
 * Carries the outcome of a system update, as a result code and a message, from one process to an
 * observer in another over Binder. UpdateSystemObserverStub is the receiving side: a subclass
 * implements onUpdateResult, and onTransact checks the token, reads the int and the string in
 * order and calls it. UpdateSystemObserverProxy is the sending side, writing those same two values
 * and blocking on transact until the stub replies. asInterface returns the local stub in the same
 * process and a proxy otherwise.
 */
package app.system.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UpdateSystemObserver extends IInterface {
    void onUpdateResult(int result, String msg) throws RemoteException;

    abstract class UpdateSystemObserverStub extends Binder implements UpdateSystemObserver {
        /**
         * Token that the proxy writes and enforceInterface checks; a request carrying a different
         * token is rejected before any argument is read.
         */
        public static final String DESCRIPTOR = "com.xgd.smartpos.manager.system.IUpdateSystemObserver";
        /**
         * The only call code; both sides must agree on it for onUpdateResult to be reached.
         */
        public static final int TRANSACTION_onUpdateResult = IBinder.FIRST_CALL_TRANSACTION;

        public UpdateSystemObserverStub() {
            this.attachInterface(this, UpdateSystemObserverStub.DESCRIPTOR);
        }

        public static UpdateSystemObserver asInterface(IBinder binder) {
            if (binder == null) {
                return null;

            } else {
                // An in-process binder yields the stub itself and the call stays direct; otherwise
                // null comes back and a proxy is created.
                IInterface iInterface = binder.queryLocalInterface(UpdateSystemObserverStub.DESCRIPTOR);
                if (iInterface != null && iInterface instanceof UpdateSystemObserver) {
                    return (UpdateSystemObserver) iInterface;
                } else {
                    return new UpdateSystemObserverProxy(binder);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(UpdateSystemObserverStub.DESCRIPTOR);
                    return true;
                }
                case UpdateSystemObserverStub.TRANSACTION_onUpdateResult: {
                    data.enforceInterface(UpdateSystemObserverStub.DESCRIPTOR);
                    // Reads follow the proxy's write order, the result int and then the message.
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    this.onUpdateResult(_arg0, _arg1);
                    // Lets the proxy's readException return without throwing.
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unmatched codes fall to Binder's handling, which serves system transactions
                    // and returns false for unknown ones.
                    return super.onTransact(code, data, reply, flag);
            }
        }

        public static class UpdateSystemObserverProxy implements UpdateSystemObserver {
            public IBinder remote;

            public UpdateSystemObserverProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return UpdateSystemObserverStub.DESCRIPTOR;
            }

            @Override
            public void onUpdateResult(int result, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(UpdateSystemObserverStub.DESCRIPTOR);
                    _data.writeInt(result);
                    _data.writeString(msg);
                    // Flag 0 keeps the caller blocked until onUpdateResult has run on the observer
                    // side.
                    this.remote.transact(UpdateSystemObserverStub.TRANSACTION_onUpdateResult, _data, _reply, 0);
                    // Rethrows an exception that the observer recorded in the reply.
                    _reply.readException();
                } finally {
                    // Returns both pooled Parcels in finally on success and on failure alike.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

}
