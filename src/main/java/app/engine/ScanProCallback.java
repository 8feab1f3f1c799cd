/*
 * Carries scan results and errors back over a Binder connection. On the calling side,
 * ScanProCallbackProxy writes the interface token and the arguments into a Parcel and sends them
 * under a transaction code. On the receiving side, ScanProCallbackStub.onTransact reads them back
 * in the same order and calls the subclass's onScanResults or onError. asInterface picks the side
 * a given IBinder needs, and the two TRANSACTION_ constants are the contract that proxy and stub
 * share.
 */
package app.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * A callback
 */
public interface ScanProCallback extends IInterface {
    public void onScanResults(List<EmvConfig> emvConfig) throws RemoteException;
    public void onError(int error, String message) throws RemoteException;

    public static abstract class ScanProCallbackStub extends Binder implements ScanProCallback {
        public static final String DESCRIPTOR = "com.pos.sdk.scanpro.IScanProCallback";

        public ScanProCallbackStub() {
            // Registering this object under DESCRIPTOR makes queryLocalInterface return it within
            // the same process, so asInterface returns the object itself rather than a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static app.engine.ScanProCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder from another process has no local interface, so this is null and the code
            // builds a proxy below.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof app.engine.ScanProCallback))) {
                return ((app.engine.ScanProCallback) iin);
            }
            return new app.engine.ScanProCallback.ScanProCallbackStub.ScanProCallbackProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query without reading any token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onScanResults: {
                    // Fails the transaction unless the token that the proxy wrote with
                    // writeInterfaceToken matches DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads back the list written by the proxy's writeTypedList, building each
                    // element through EmvConfig.CREATOR.
                    List<EmvConfig> responses = data.createTypedArrayList(EmvConfig.CREATOR);

                    this.onScanResults(responses);
                    // Writes the success header that the proxy's readException consumes before it
                    // returns.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    int error = data.readInt();
                    java.lang.String message = data.readString();
                    this.onError(error, message);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class ScanProCallbackProxy implements app.engine.ScanProCallback {
            public android.os.IBinder mRemote;

            public ScanProCallbackProxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void onScanResults(List<EmvConfig> responses) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeTypedList(responses);
                    // Flags 0 makes the call synchronous, so it blocks until the stub's onTransact
                    // has replied.
                    mRemote.transact(TRANSACTION_onScanResults, data, reply, 0);
                    // Rethrows on this side any exception the remote side recorded in the reply.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onError(int error, java.lang.String message) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(error);
                    data.writeString(message);
                    mRemote.transact(TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION. The proxy and the stub must be built with
         * the same numbering, or calls reach the wrong method.
         */
        public static final int TRANSACTION_onScanResults = (android.os.IBinder.FIRST_CALL_TRANSACTION);
        public static final int TRANSACTION_onError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    }
}
