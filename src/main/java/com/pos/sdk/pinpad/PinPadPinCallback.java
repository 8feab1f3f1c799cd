/*
 * Binder IPC contract for PIN-entry events. On the receiving side a subclass of Stub turns
 * incoming transactions back into calls on the four callback methods. On the sending side, Proxy2
 * packs those same calls into Parcels and pushes them through a remote IBinder. Both sides share
 * DESCRIPTOR and the TRANSACTION_ codes, and each case must read its arguments in the same order
 * the proxy wrote them. asInterface picks between the local object and a new proxy. Each proxy
 * call is synchronous and rethrows any exception the receiver recorded in the reply.
 */
package com.pos.sdk.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback for PIN read.
 * 
 */
public interface PinPadPinCallback extends IInterface {
    /**
     * 密码读码成功回调
     * 
     * @param encryptedData
     *            密码数据
     */
    void onReadPinSuccess(byte[] encryptedData) throws RemoteException;

    /**
     * 密码读码取消回调
     */
    void onReadPinCancel() throws RemoteException;

    /**
     * 当前密码输入状态
     *
     * @param type
     *            状态类型
     * @param msg
     *            状态信息
     */
    void onReadingPin(int type, String msg) throws RemoteException;

    /**
     * 密码读码错误回调
     * 
     * @param code
     *            错误码
     * @param reason
     *            错误原因
     */
    void onError(int code, String reason) throws RemoteException;

    public abstract static class Stub extends Binder implements PinPadPinCallback {
        /**
         * Interface token written by every proxy call and checked by every stub case;
         * enforceInterface throws when the token in the Parcel differs.
         */
        private static final String DESCRIPTOR = "com.pos.sdk.pinpad.IPinPadPinCallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR makes queryLocalInterface return it in the
            // same process, so asInterface hands back the object itself instead of a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a PinPadPinCallback interface, generating a proxy if needed.
         */
        public static PinPadPinCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Non-null only when the binder lives in this process; a binder from another process
            // yields null and falls through to a new Proxy2.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof PinPadPinCallback))) {
                return ((PinPadPinCallback) iin);
            }
            return new Proxy2(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Descriptor queries are answered without enforceInterface, since they carry no
            // interface token.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onReadingPin: {
                data.enforceInterface(DESCRIPTOR);
                // Reads int then string, matching the write order in Proxy2.onReadingPin; swapping
                // either side corrupts the arguments.
                this.onReadingPin(data.readInt(), data.readString());
                // Marks the reply as having no exception, so the proxy's readException returns
                // normally.
                reply.writeNoException();
                return (true);
            }
            case TRANSACTION_onReadPinCancel: {
                data.enforceInterface(DESCRIPTOR);
                this.onReadPinCancel();
                reply.writeNoException();
                return (true);
            }
            case TRANSACTION_onReadPinSuccess: {
                data.enforceInterface(DESCRIPTOR);
                // createByteArray returns null when the sender wrote a null array, so
                // implementations can receive null here.
                this.onReadPinSuccess(data.createByteArray());
                reply.writeNoException();
                return (true);
            }
            case TRANSACTION_onError: {
                data.enforceInterface(DESCRIPTOR);
                this.onError(data.readInt(), data.readString());
                reply.writeNoException();
                return (true);
            }
            }
            // Codes not listed above go to Binder's default handling instead of being treated as
            // callback calls.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, and peers in other processes depend on
         * them, so renumbering changes the wire protocol.
         */
        static final int TRANSACTION_onReadingPin = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onReadPinCancel = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onReadPinSuccess = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public static class Proxy2 implements PinPadPinCallback {
            /**
             * Binder of the other process; every callback call is sent through it.
             */
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return (remote);
            }

            public String getInterfaceDescriptor() {
                return (DESCRIPTOR);
            }

            @Override
            public void onReadingPin(int status, String msg) throws RemoteException {
                Parcel data = (Parcel.obtain());
                // Both Parcels come from the shared pool and are recycled in finally, even when
                // transact or readException throws.
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    data.writeString(msg);
                    // Flags 0 make this a blocking call that waits for the receiver's reply
                    // instead of a one-way call.
                    remote.transact(TRANSACTION_onReadingPin, data, reply, 0);
                    // Rethrows, on this side, an exception that the receiving side wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onReadPinCancel() throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onReadPinCancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onReadPinSuccess(byte[] pin) throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null pin is written as length -1 and arrives as null on the stub side.
                    data.writeByteArray(pin);
                    remote.transact(TRANSACTION_onReadPinSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(int arg0, String arg1) throws RemoteException {
                Parcel data = (Parcel.obtain());
                Parcel reply = (Parcel.obtain());
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(arg0);
                    data.writeString(arg1);
                    remote.transact(TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }// end of proxy2
    }// end of stub
}
