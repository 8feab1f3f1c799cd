/*
 * Defines a Binder callback through which a card-reading service delivers a read result, an error
 * code with message, or completion, following the standard Android AIDL pattern. On the receiving
 * side the nested stub unpacks each incoming transaction in onTransact and calls the matching
 * abstract method. On the sending side the proxy packs the arguments into a Parcel and sends a
 * one-way transaction to the remote binder. asInterface picks between the local object and a
 * proxy, a static default implementation can take calls the binder fails to deliver, and the
 * adapter supplies empty methods.
 */
package hardware.readcard;

public interface ReadCardCallback extends android.os.IInterface {

    abstract class ReadCardCallbackStub extends android.os.Binder implements ReadCardCallback {

        /**
         * Every proxy call writes this descriptor as the interface token and every stub case
         * checks it with enforceInterface, so both ends must use the identical string.
         */
        public static final String DESCRIPTOR = "com.sunmi.pay.hardware.aidl.readcard.ReadCardCallback";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION in the order onCardRead, onError,
         * onFinished; proxy and stub must agree on these numbers for calls between processes to
         * reach the right method.
         */
        public static final int TRANSACTION_onCardRead = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_onError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_onFinished = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * Registering this object under the descriptor lets queryLocalInterface return it directly
         * when caller and stub are in the same process.
         */
        public ReadCardCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an
         * com.sunmi.pay.hardware.aidl.readcard.ReadCardCallback interface,
         * generating a proxy if needed.
         */
        public static ReadCardCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In the same process the local object is returned and calls are plain method
            // invocations; otherwise the binder is wrapped in a proxy that marshals each call.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ReadCardCallback))) {
                return ((ReadCardCallback) iin);
            }
            return new ReadCardCallbackProxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the interface token, then reads arguments in exactly the order the
         * proxy wrote them; none writes a reply, since the proxy sends every call one-way with no
         * reply parcel.
         */
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onCardRead: {
                    data.enforceInterface(DESCRIPTOR);
                    card.ReadCardResult _arg0;
                    // A leading int of 0 marks a null result and any other value means a
                    // ReadCardResult follows, matching the 1 or 0 the proxy writes first.
                    if ((0 != data.readInt())) {
                        _arg0 = card.ReadCardResult.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onCardRead(_arg0);
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onError(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_onFinished: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onFinished();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class ReadCardCallbackProxy implements ReadCardCallback {

            public android.os.IBinder mRemote;

            public ReadCardCallbackProxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override public void onCardRead(card.ReadCardResult cardInfo) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((cardInfo != null)) {
                        _data.writeInt(1);
                        cardInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // FLAG_ONEWAY makes transact return without waiting for the callee, so no
                    // reply parcel is needed and exceptions thrown by the remote method do not
                    // come back here.
                    boolean _status = mRemote.transact(TRANSACTION_onCardRead, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    // When transact reports failure and a default implementation has been
                    // registered, the same call is repeated locally on it; with none registered
                    // nothing further happens.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onCardRead(cardInfo);
                        return;
                    }
                } finally {
                    // The parcel is taken from a pool, so it is recycled in finally on every path,
                    // including the early return after the fallback call.
                    _data.recycle();
                }
            }

            /**
             * when an error has occurred
             */
            @Override public void onError(int code, String message) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeString(message);
                    boolean _status = mRemote.transact(TRANSACTION_onError, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onError(code, message);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override public void onFinished() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(TRANSACTION_onFinished, _data, null, android.os.IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onFinished();
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Shared by all proxies in the process; stored once through setDefaultImpl and read
             * through getDefaultImpl.
             */
            public static ReadCardCallback sDefaultImpl;
        }

        /**
         * Only the first non-null implementation is stored, returning true; later calls or a null
         * argument leave the stored one unchanged and return false.
         */
        public static boolean setDefaultImpl(ReadCardCallback impl) {
            if (ReadCardCallbackProxy.sDefaultImpl == null && impl != null) {
                ReadCardCallbackProxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ReadCardCallback getDefaultImpl() {
            return ReadCardCallbackProxy.sDefaultImpl;
        }
    }

    public void onCardRead(card.ReadCardResult cardInfo) throws android.os.RemoteException;

    /**
     * when an error has occurred
     */
    public void onError(int code, String message) throws android.os.RemoteException;

    public void onFinished() throws android.os.RemoteException;

    /**
     * Every callback does nothing and asBinder returns null, so subclasses override only the
     * callbacks they need and the adapter carries no binder of its own.
     */
    class ReadCardCallbackAdapter implements ReadCardCallback {

        @Override public void onCardRead(card.ReadCardResult cardInfo) throws android.os.RemoteException {
        }

        @Override public void onError(int code, String message) throws android.os.RemoteException {
        }

        @Override public void onFinished() throws android.os.RemoteException {
        }

        @Override public android.os.IBinder asBinder() {
            return null;
        }
    }
}
