/*
 * Defines the callback pair through which signature capture reports either the card number with
 * the signature image or an error code. As with the other listeners, a proxy packs the arguments
 * into a Parcel under an interface token and a transaction code. The stub's onTransact unpacks
 * them in the same order and calls the subclass's method. asInterface decides which side a caller
 * gets: the stub itself for a binder in this process, or a proxy otherwise.
 */
package com.pos.sdk.pinpad;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnSignListener extends IInterface {

    /**
     * Return signature
     *
     * @param pan       The card number
     * @param signature The signature image
     * @throws RemoteException
     */
    void onSignature(String pan, Bitmap signature) throws RemoteException;

    /**
     * Called when error occur
     *
     * @param errorNo The error code
     * @throws RemoteException
     */
    void onSignError(int errorNo) throws RemoteException;


    abstract class OnSignListenerStub extends Binder implements OnSignListener {

        /**
         * The proxy writes this as the interface token and the stub checks it with
         * enforceInterface, so both processes need the same value.
         */
        public static final String DESCRIPTOR = "com.pos.sdk.pinpad.IOnSignListener";

        /**
         * onSignature uses FIRST_CALL_TRANSACTION and onSignError the next code; the remote peer
         * must number them the same way.
         */
        public static final int TRANSACTION_onSignature = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_onSignError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public OnSignListenerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static OnSignListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof OnSignListener) {
                return (OnSignListener) localInterface;
            } else {
                return new OnSignListenerProxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onSignature: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the card number string, then the presence flag, then the bitmap, in
                    // the same order that the proxy's onSignature writes them.
                    String pan = data.readString();
                    Bitmap signature;
                    // A 0 flag means the caller passed a null bitmap and nothing more was written,
                    // so signature stays null.
                    if (0 != data.readInt()) {
                        signature = Bitmap.CREATOR.createFromParcel(data);
                    } else {
                        signature = null;
                    }
                    this.onSignature(pan, signature);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSignError: {
                    data.enforceInterface(DESCRIPTOR);
                    int errorCode = data.readInt();
                    this.onSignError(errorCode);
                    reply.writeNoException();
                    return true;
                }
            }
            // Other codes are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class OnSignListenerProxy implements OnSignListener {
            public IBinder mRemote;

            public OnSignListenerProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void onSignature(String pan, Bitmap signBitmap) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pan);
                    // A null image sends only the card number and the int 0; a non-null one sends
                    // 1 followed by the bitmap's own parcel form.
                    if (signBitmap != null) {
                        _data.writeInt(1);
                        signBitmap.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make the call synchronous, so this thread waits until the listener's
                    // method returns.
                    mRemote.transact(TRANSACTION_onSignature, _data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycling in finally frees both parcels whether or not transact or
                    // readException throws.
                    reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSignError(int errorCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorCode);
                    mRemote.transact(TRANSACTION_onSignError, _data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
