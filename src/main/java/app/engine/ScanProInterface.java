/*
 * Defines a Binder service that starts and cancels scans and reads barcode text and barcode type
 * by channel. Clients get a ScanProProxy from asInterface and call it like a local object. Each
 * proxy method writes DESCRIPTOR, its arguments and a transaction code into a Parcel. The
 * service's ScanProStub.onTransact reads them back in the same order and calls the abstract method
 * that a subclass implements. startScan passes a ScanCallback binder so the service can report
 * back. readBarcode and readBarcodeType return their String in the reply, after the exception
 * header.
 */
package app.engine;

import app.scan.ScanCallback;

public interface ScanProInterface extends android.os.IInterface {
    public void startScan(ScanRequest request, ScanCallback callback) throws android.os.RemoteException;
    public void cancel() throws android.os.RemoteException;
    public String readBarcode(int channel) throws android.os.RemoteException;
    public String readBarcodeType(int channel) throws android.os.RemoteException;

    public static abstract class ScanProStub extends android.os.Binder implements ScanProInterface {
        public static final java.lang.String DESCRIPTOR = "com.pos.sdk.scanpro.IScanPro";

        public ScanProStub() {
            // Lets queryLocalInterface find this object within the same process, so asInterface
            // skips the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.pos.sdk.scanpro.IScanPro interface,
         * generating a proxy if needed.
         */
        public static app.engine.ScanProInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Gives the local object when caller and service share a process; otherwise it is null
            // and the proxy below is used.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof app.engine.ScanProInterface))) {
                return ((app.engine.ScanProInterface) iin);
            }
            return new app.engine.ScanProInterface.ScanProStub.ScanProProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Replies to the framework's descriptor query; this code reads no token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startScan: {
                    data.enforceInterface(DESCRIPTOR);
                    ScanRequest request;
                    // A leading int marks whether a request follows: 0 means the caller passed
                    // null, and any other value means parcelable data comes next. This mirrors the
                    // proxy's 1/0 marker.
                    if ((0 != data.readInt())) {
                        request = ScanRequest.CREATOR.createFromParcel(data);
                    } else {
                        request = null;
                    }
                    // The callback arrives as a strong binder and is wrapped by ScanCallback's own
                    // asInterface. It is read after the request because the proxy writes it
                    // second.
                    ScanCallback callback = ScanCallback.ScanCallbackStub.asInterface(data.readStrongBinder());

                    this.startScan(request, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancel: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cancel();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_readBarcode: {
                    data.enforceInterface(DESCRIPTOR);
                    int channel = data.readInt();
                    java.lang.String readBarcodeReturn = this.readBarcode(channel);
                    // The exception header must come before the return value, because the proxy
                    // calls readException before readString.
                    reply.writeNoException();
                    reply.writeString(readBarcodeReturn);
                    return true;
                }
                case TRANSACTION_readBarcodeType: {
                    data.enforceInterface(DESCRIPTOR);
                    int channel = data.readInt();
                    java.lang.String readBarcodeTypeReturn = this.readBarcodeType(channel);
                    reply.writeNoException();
                    reply.writeString(readBarcodeTypeReturn);
                    return true;
                }
            }
            // Codes not listed fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class ScanProProxy implements app.engine.ScanProInterface {
            public android.os.IBinder mRemote;

            /**
             * Holds the remote binder; every call goes through its transact.
             */
            public ScanProProxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void startScan(ScanRequest request, ScanCallback callback) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if ((request != null)) {
                        // Marker 1 tells onTransact to unparcel a request; without a marker the
                        // stub could not tell an absent request from request data.
                        data.writeInt(1);
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null callback is sent as a null binder rather than rejected here.
                    data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    // Flags 0 make this synchronous: it returns once the service's onTransact for
                    // startScan has returned.
                    mRemote.transact(TRANSACTION_startScan, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancel() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // cancel sends only the interface token, because the stub reads no arguments
                    // for this code.
                    mRemote.transact(TRANSACTION_cancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public java.lang.String readBarcode(int channel) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                // Declared outside the try so it can be returned after the finally block has
                // recycled both parcels.
                java.lang.String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(channel);
                    mRemote.transact(TRANSACTION_readBarcode, data, reply, 0);
                    reply.readException();
                    // Read after readException, matching the stub's write order; a null String
                    // written by the stub comes back as null.
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public java.lang.String readBarcodeType(int channel) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                java.lang.String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(channel);
                    mRemote.transact(TRANSACTION_readBarcodeType, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }

        /**
         * The four codes are consecutive offsets from FIRST_CALL_TRANSACTION and must be identical
         * in the proxy and stub builds.
         */
        public static final int TRANSACTION_startScan = (android.os.IBinder.FIRST_CALL_TRANSACTION);
        public static final int TRANSACTION_cancel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_readBarcode = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_readBarcodeType = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    }
}
