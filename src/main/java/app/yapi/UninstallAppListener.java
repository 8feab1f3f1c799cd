/*
 * Defines a one-method Binder callback that carries an int code to onUninstall across processes in
 * the standard Android AIDL stub/proxy layout. A receiver extends UninstallAppListenerStub and
 * implements onUninstall; a sender calls asInterface on its IBinder and gets either that local
 * object or an UninstallAppListenerProxy, which writes the descriptor and code into a Parcel and
 * calls transact. The stub's onTransact checks the descriptor, reads the int and dispatches. A
 * process-wide default implementation can stand in when transact reports the code was not handled.
 */
package app.yapi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UninstallAppListener extends IInterface {
    void onUninstall(int code) throws RemoteException;

    public abstract class UninstallAppListenerStub extends Binder implements UninstallAppListener {

        /**
         * Written as the interface token by the proxy and checked by enforceInterface in the stub;
         * both sides need the identical string or the call fails with a SecurityException.
         */
        public static final String DESCRIPTOR = "com.morefun.yapi.engine.OnUninstallAppListener";

        /**
         * The proxy and stub must agree on this code; any other code falls through to Binder's
         * default handling.
         */
        public static final int TRANSACTION_onUninstall = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public UninstallAppListenerStub() {
            // Registering the descriptor lets queryLocalInterface find this object when caller and
            // receiver share a process.
            this.attachInterface(this, UninstallAppListenerStub.DESCRIPTOR);
        }

        /**
         * A null binder gives null; a same-process binder returns the local object so no Parcel is
         * used; anything else is wrapped in a new proxy.
         */
        public static UninstallAppListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iInterface = obj.queryLocalInterface(UninstallAppListenerStub.DESCRIPTOR);
            if (iInterface != null && iInterface instanceof UninstallAppListener) {
                return (UninstallAppListener) iInterface;
            }
            return new UninstallAppListenerStub.UninstallAppListenerProxy(obj);
        }

        /**
         * Only the first non-null implementation is accepted; later calls return false and leave
         * it unchanged.
         */
        public static boolean setDefaultImpl(UninstallAppListener onUninstallAppListener) {
            if (UninstallAppListenerStub.UninstallAppListenerProxy.sDefaultImpl == null && onUninstallAppListener != null) {
                UninstallAppListenerStub.UninstallAppListenerProxy.sDefaultImpl = onUninstallAppListener;
                return true;
            }
            return false;
        }

        public static UninstallAppListener getDefaultImpl() {
            return UninstallAppListenerStub.UninstallAppListenerProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(UninstallAppListenerStub.DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onUninstall: {
                    data.enforceInterface(UninstallAppListenerStub.DESCRIPTOR);
                    // The int must be read in the order the proxy wrote it, right after the
                    // interface token.
                    int result = data.readInt();
                    this.onUninstall(result);
                    reply.writeNoException();
                    return true;
                }

            }
            return super.onTransact(code, data, reply, flags);
        }


        public static class UninstallAppListenerProxy implements UninstallAppListener {
            public static UninstallAppListener sDefaultImpl;
            public IBinder mRemote;

            public UninstallAppListenerProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return UninstallAppListenerStub.DESCRIPTOR;
            }

            @Override
            public void onUninstall(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(UninstallAppListenerStub.DESCRIPTOR);
                    _data.writeInt(code);
                    // When transact returns false and a default implementation is set, the call is
                    // handled locally and readException is skipped.
                    if (!this.mRemote.transact(UninstallAppListenerStub.TRANSACTION_onUninstall, _data, _reply, 0) && UninstallAppListenerStub.getDefaultImpl() != null) {
                        sDefaultImpl.onUninstall(code);
                        return;
                    }
                    // Rethrows any exception the receiving side wrote into the reply.
                    _reply.readException();

                } finally {
                    // Both parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }

        }
    }

    /**
     * No-op implementation whose asBinder returns null, usable as a default for setDefaultImpl.
     */
    class UninstallAppListenerDefaultImpl implements UninstallAppListener {
        @Override
        public void onUninstall(int code) throws RemoteException {
        }


        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
