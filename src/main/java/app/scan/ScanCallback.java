/*
 * Binder plumbing for a scan callback that a scanner service uses to report scanned bytes or
 * errors. The stub receives transactions and dispatches them to the abstract onScanData and
 * onError. The proxy serializes those same calls into a Parcel and sends them through a remote
 * IBinder. Both sides must agree on DESCRIPTOR, the transaction codes and the order in which
 * fields are written and read.
 */
package app.scan;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ScanCallback extends IInterface {
    void onError(int errorCode, String errorMessage) throws RemoteException;

    void onScanData(byte[] scanData) throws RemoteException;

    public static abstract class ScanCallbackStub extends Binder implements ScanCallback {
        public static final String DESCRIPTOR = "com.pos.sdk.scan.IScanCallback";
        /**
         * These codes are part of the wire contract, so a peer using different numbers would
         * dispatch calls to the wrong method.
         */
        public static final int TRANSACTION_onError = 2;
        public static final int TRANSACTION_onScanData = 1;

        /**
         * Registering this object under DESCRIPTOR lets asInterface in the same process find it
         * and skip the proxy.
         */
        public ScanCallbackStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A binder in this process that implements ScanCallback is
         * returned as the local object itself. Any other binder gets a new proxy that marshals
         * every call.
         */
        public static ScanCallback asInterface(IBinder obj) {
            if (obj != null) {
                IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
                if (iInterface != null && (iInterface instanceof ScanCallback)) {
                    return (ScanCallback) iInterface;
                }
                return new ScanCallbackProxy(obj);
            }
            return null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            if (code == TRANSACTION_onScanData) {
                // enforceInterface checks the token written by writeInterfaceToken and throws if
                // the caller used another descriptor.
                data.enforceInterface(DESCRIPTOR);
                byte[] scanData = data.createByteArray();
                onScanData(scanData);
                reply.writeNoException();
                return true;
            } else if (code != TRANSACTION_onError) {
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flag);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            } else {
                data.enforceInterface(DESCRIPTOR);
                int errorCode = data.readInt();
                String errorMessage = data.readString();
                onError(errorCode, errorMessage);
                reply.writeNoException();
                return true;
            }
        }

        public static class ScanCallbackProxy implements ScanCallback {
            public IBinder mRemote;

            public ScanCallbackProxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ScanCallbackStub.DESCRIPTOR;
            }

            @Override // app.scan.ScanCallback
            public void onError(int errorCode, String errorMessage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ScanCallbackStub.DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(errorMessage);
                    this.mRemote.transact(ScanCallbackStub.TRANSACTION_onError, data, reply, 0);
                    // readException rethrows any exception the remote side wrote in place of
                    // writeNoException.
                    reply.readException();
                } finally {
                    // Both Parcels are taken from a pool and are returned in finally, even when
                    // transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // app.scan.ScanCallback
            public void onScanData(byte[] scanData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ScanCallbackStub.DESCRIPTOR);
                    data.writeByteArray(scanData);
                    this.mRemote.transact(ScanCallbackStub.TRANSACTION_onScanData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
