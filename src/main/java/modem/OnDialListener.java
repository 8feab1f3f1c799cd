/*
 * Defines the single-method Binder callback through which a modem service reports dial progress as
 * an int state. Stub unmarshals an incoming onDialStatus call and forwards it to the local
 * implementation. Proxy2 marshals the state and sends it to a remote listener, falling back to a
 * static default implementation when the transaction is not handled. The proxy and stub must agree
 * on the descriptor string and the one transaction code. EmptyOnDialListener ignores every update.
 */
package modem;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnDialListener extends IInterface {
    /**
     * The state value is passed through unchanged; its meaning is set by the service that calls
     * it.
     */
    void onDialStatus(int state) throws RemoteException;

    public static abstract class Stub extends Binder implements OnDialListener {
        public static final String DESCRIPTOR = "com.morefun.yapi.device.modem.OnDialListener";
        public static final int TRANSACTION_onDialStatus = 1;

        public Stub() {
            // The same descriptor literal is repeated at each use below instead of referring to
            // DESCRIPTOR, so every copy must stay identical.
            this.attachInterface(this, "com.morefun.yapi.device.modem.OnDialListener");
        }

        /**
         * A null binder gives null, a same-process listener is returned directly, and a remote one
         * is wrapped in Proxy2.
         */
        public static OnDialListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.morefun.yapi.device.modem.OnDialListener");
                return iin != null && iin instanceof OnDialListener ? (OnDialListener) iin : new Proxy2(obj);
            }
        }

        /**
         * Accepts only the first non-null implementation and returns false on any later or null
         * call.
         */
        public static boolean setDefaultImpl(OnDialListener impl) {
            if (Proxy2.defaultImpl == null && impl != null) {
                Proxy2.defaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static OnDialListener getDefaultImpl() {
            return Proxy2.defaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.morefun.yapi.device.modem.OnDialListener");
                    return true;
                case TRANSACTION_onDialStatus:
                    // Rejects requests whose interface token does not match the descriptor before
                    // reading the state int.
                    data.enforceInterface("com.morefun.yapi.device.modem.OnDialListener");
                    int _arg0 = data.readInt();
                    this.onDialStatus(_arg0);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy2 implements OnDialListener {
            public IBinder remote;
            public static OnDialListener defaultImpl;

            public Proxy2(IBinder obj) {
                this.remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.morefun.yapi.device.modem.OnDialListener";
            }

            @Override
            public void onDialStatus(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.morefun.yapi.device.modem.OnDialListener");
                    _data.writeInt(state);
                    // When the remote side does not handle the code and a default implementation
                    // is set, the update goes to that default instead; otherwise any remote
                    // exception is rethrown from the reply.
                    if (this.remote.transact(TRANSACTION_onDialStatus, _data, _reply, 0) || getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }

                    defaultImpl.onDialStatus(state);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * asBinder returns null, so this instance can only be called locally.
     */
    class EmptyOnDialListener implements OnDialListener {

        @Override
        public void onDialStatus(int s) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
