/*
 * Defines a listener with four callbacks that can be called from another process over Android
 * Binder. A caller holding an IBinder goes through EmvListenerStub.asInterface, which returns the
 * local object when it lives in the same process and otherwise wraps the binder in
 * EmvListenerProxy. The proxy writes the interface token and any int argument into a Parcel and
 * sends a one-way transaction. On the receiving side, onTransact checks the token, reads the
 * argument back in the same order and calls the matching method. EmvListenerAdapter implements
 * every callback as a no-op.
 */
package emv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface EmvListener extends IInterface {

    void onFinish() throws RemoteException;

    void onRequestOnline() throws RemoteException;

    void onCardDetected(int cardType) throws RemoteException;

    void onError(int code) throws RemoteException;

    abstract class EmvListenerStub extends Binder
            implements EmvListener {
        /**
         * The proxy writes this token at the start of every call, and enforceInterface on the
         * receiving side throws SecurityException if it differs. The methods repeat it as a
         * literal, so every copy has to match.
         */
        public static final String DESCRIPTOR = "com.sunmi.pay.hardware.aidl.emv.EMVListener";
        /**
         * These codes tell onTransact which method a Parcel is for. The peer process must use the
         * same numbering, or a call lands on the wrong method.
         */
        public static final int TRANSACTION_onCardDetected = 1;
        public static final int TRANSACTION_onRequestOnline = 2;
        public static final int TRANSACTION_onError = 3;
        public static final int TRANSACTION_onFinish = 4;

        public EmvListenerStub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface find this
            // object in-process, so calls skip Parcel marshalling.
            attachInterface(this, "com.sunmi.pay.hardware.aidl.emv.EMVListener");
        }

        /**
         * Sets a process-wide fallback shared by every EmvListenerProxy. Only the first non-null
         * impl is kept: setDefaultImpl(a) returns true, then setDefaultImpl(b) returns false and a
         * stays in place.
         */
        public static boolean setDefaultImpl(EmvListener impl) {
            if ((EmvListenerProxy.sDefaultImpl == null) && (impl != null)) {
                EmvListenerProxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Null in gives null out. A binder owned by this process yields the stub itself, so calls
         * run directly; any other binder gets a new proxy on each call.
         */
        public static EmvListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.sunmi.pay.hardware.aidl.emv.EMVListener");
            if ((iin != null) && ((iin instanceof EmvListener))) {
                return (EmvListener) iin;
            }
            return new EmvListenerProxy(obj);
        }

        public static EmvListener getDefaultImpl() {
            return EmvListenerProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Every callback case returns true without touching reply, because the proxy sends
            // them one-way with a null reply parcel. Unknown codes go to Binder's own handling.
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                // Answers the framework's descriptor query without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.sunmi.pay.hardware.aidl.emv.EMVListener");
                    return true;
                case TRANSACTION_onFinish:
                    data.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVListener");
                    onFinish();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVListener");
                    onError(data.readInt());
                    return true;
                case TRANSACTION_onRequestOnline:
                    data.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVListener");
                    onRequestOnline();
                    return true;
                // This case only breaks out of the switch; its token check and dispatch are the
                // statements after the switch.
                case TRANSACTION_onCardDetected:
                    break;
            }
            data.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVListener");
            onCardDetected(data.readInt());
            return true;
        }

        public static class EmvListenerProxy
                implements EmvListener {
            /**
             * Static, so it is shared by all proxies, and it is set only through setDefaultImpl.
             */
            public static EmvListener sDefaultImpl;
            /**
             * The binder every call is sent to. asBinder returns it, so a proxy can be passed on
             * as a binder.
             */
            public IBinder mRemote;

            public EmvListenerProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return "com.sunmi.pay.hardware.aidl.emv.EMVListener";
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onCardDetected(int cardType) throws RemoteException {
                // The finally block recycles this pooled parcel even when transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVListener");
                    data.writeInt(cardType);
                    // FLAG_ONEWAY means there is no reply parcel. The default
                    // implementation runs only when transact returns false and one has been set.
                    if ((this.mRemote.transact(EmvListenerStub.TRANSACTION_onCardDetected, data, null, IBinder.FLAG_ONEWAY)) || (EmvListenerStub.getDefaultImpl() == null)) {
                        return;
                    }
                    sDefaultImpl.onCardDetected(cardType);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onRequestOnline() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVListener");
                    if ((this.mRemote.transact(EmvListenerStub.TRANSACTION_onRequestOnline, data, null, IBinder.FLAG_ONEWAY)) || (EmvListenerStub.getDefaultImpl() == null)) {
                        return;
                    }
                    sDefaultImpl.onRequestOnline();
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onError(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVListener");
                    data.writeInt(code);
                    if ((this.mRemote.transact(EmvListenerStub.TRANSACTION_onError, data, null, IBinder.FLAG_ONEWAY)) || (EmvListenerStub.getDefaultImpl() == null)) {
                        return;
                    }
                    sDefaultImpl.onError(code);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onFinish() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVListener");
                    if ((this.mRemote.transact(EmvListenerStub.TRANSACTION_onFinish, data, null, IBinder.FLAG_ONEWAY)) || (EmvListenerStub.getDefaultImpl() == null)) {
                        return;
                    }
                    sDefaultImpl.onFinish();
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * Every callback does nothing and asBinder returns null. Handing an adapter to a proxy's
     * registerListener therefore writes a null binder, which the receiving stub turns back into a
     * null listener.
     */
    class EmvListenerAdapter implements EmvListener {
        @Override
        public void onCardDetected(int cardType) throws RemoteException {

        }

        @Override
        public void onRequestOnline() throws RemoteException {

        }

        @Override
        public void onError(int code) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onFinish() throws RemoteException {

        }
    }
}
