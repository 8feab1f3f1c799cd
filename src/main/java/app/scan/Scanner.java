/*
 * Binder interface for a scanner service with three calls: start a scan that reports through a
 * ScanCallback, cancel it, and capture, which returns a byte array synchronously. ScannerStub is
 * the receiving side and turns incoming transactions into calls on the abstract methods.
 * ScannerProxy is the sending side and writes each call into a Parcel for a remote IBinder. Field
 * order in each Parcel must match exactly between the two.
 */
package app.scan;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface Scanner extends IInterface {
    public static final String KEY_BEEP = "BEEP";
    public static final String KEY_CAMERA_ID = "CAMERA_ID";
    public static final String KEY_CONTINUOUS = "CONTINUOUS";
    public static final String KEY_DATA = "DATA";
    public static final String KEY_ENHANCE = "ENHANCE";
    public static final String KEY_HEIGHT = "HEIGHT";
    public static final String KEY_TIMEOUT = "TIMEOUT";
    public static final String KEY_TORCH = "TORCH";
    public static final String KEY_WIDTH = "WIDTH";

    byte[] capture(Bundle bundle) throws RemoteException;

    void cancelScan() throws RemoteException;

    void startScan(Bundle bundle, ScanCallback scanCallback) throws RemoteException;

    public static abstract class ScannerStub extends Binder implements Scanner {
        public static final String DESCRIPTOR = "com.pos.sdk.scan.IScanner";
        /**
         * startScan is 1, cancelScan 2 and capture 3, and proxy and stub must use this same
         * mapping.
         */
        public static final int TRANSACTION_cancelScan = 2;
        public static final int TRANSACTION_capture = 3;
        public static final int TRANSACTION_startScan = 1;

        public ScannerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in this process that implements Scanner is returned
         * as is; otherwise calls are wrapped in a ScannerProxy.
         */
        public static Scanner asInterface(IBinder obj) {
            if (obj != null) {
                IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
                if (iInterface != null && (iInterface instanceof Scanner)) {
                    return (Scanner) iInterface;
                }
                return new ScannerProxy(obj);
            }
            return null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            if (code == TRANSACTION_startScan) {
                data.enforceInterface(DESCRIPTOR);
                // An int flag comes before the Bundle. 0 means null with nothing following;
                // nonzero means the Bundle body follows, matching the proxy writing 1 or 0.
                Bundle config = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                // The callback travels as a strong binder, and asInterface turns it back into a
                // ScanCallback. This gives null when no callback was sent, and a ScanCallbackProxy
                // when the callback lives in another process.
                ScanCallback callback = ScanCallback.ScanCallbackStub.asInterface(data.readStrongBinder());
                startScan(config, callback);
                reply.writeNoException();
                return true;
            } else if (code == TRANSACTION_cancelScan) {
                data.enforceInterface(DESCRIPTOR);
                cancelScan();
                reply.writeNoException();
                return true;
            } else if (code != TRANSACTION_capture) {
                // Codes other than 1 to 3 fall to Binder's handling, unless they are
                // INTERFACE_TRANSACTION, which is answered with DESCRIPTOR.
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flag);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            } else {
                data.enforceInterface(DESCRIPTOR);
                Bundle config = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                byte[] result = capture(config);
                // writeNoException must come before the result, so that the proxy's readException
                // and createByteArray read in the same order.
                reply.writeNoException();
                reply.writeByteArray(result);
                return true;
            }
        }

        public static class ScannerProxy implements Scanner {
            public IBinder mRemote;

            public ScannerProxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return ScannerStub.DESCRIPTOR;
            }

            @Override // app.scan.Scanner
            public void startScan(Bundle scaneConfig, ScanCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ScannerStub.DESCRIPTOR);
                    // i is 1 when a callback is present and 0 otherwise, so a null callback is
                    // written as a null binder instead of calling asBinder on null.
                    int i = 1;
                    // For example, with a non-null config the Parcel holds the token, int 1, the
                    // Bundle and the binder. With a null config it holds the token, int 0 and the
                    // binder.
                    if (scaneConfig != null) {
                        data.writeInt(1);
                        scaneConfig.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (cb == null) {
                        i = 0;
                    }
                    data.writeStrongBinder(i != 0 ? cb.asBinder() : null);
                    // transact with flag 0 waits for the stub's reply, so an exception the stub
                    // wrote back surfaces here through readException.
                    this.mRemote.transact(ScannerStub.TRANSACTION_startScan, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // app.scan.Scanner
            public void cancelScan() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ScannerStub.DESCRIPTOR);
                    this.mRemote.transact(ScannerStub.TRANSACTION_cancelScan, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // app.scan.Scanner
            public byte[] capture(Bundle scanConfig) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(ScannerStub.DESCRIPTOR);
                    if (scanConfig != null) {
                        data.writeInt(1);
                        scanConfig.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(ScannerStub.TRANSACTION_capture, data, reply, 0);
                    reply.readException();
                    // The array is read only after readException, mirroring the stub's write
                    // order, and a null array returned by capture arrives as null.
                    byte[] result = reply.createByteArray();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
