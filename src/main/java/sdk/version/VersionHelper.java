/*
 * Defines a Binder interface with one call that returns a Bundle describing the SDK version, split
 * into a server-side Stub and a client-side Proxy2. A service subclasses Stub and implements
 * getVersionBundle, and a client passes the IBinder it receives to asInterface and calls the same
 * method on the result. Both sides must agree on DESCRIPTOR and the transaction code, because the
 * proxy writes them and the stub checks them.
 */
package sdk.version;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL-интерфейс получения версии SDK.
 */
public interface VersionHelper extends IInterface {
    Bundle getVersionBundle() throws RemoteException;

    abstract class Stub extends Binder implements VersionHelper {
        /**
         * Interface token written by the proxy and checked by enforceInterface; a mismatch makes
         * the incoming call fail.
         */
        public static final String DESCRIPTOR = "com.pos.sdk.version.AidlVersionHelper";
        public static final int TRANSACTION_getVersion = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the Stub itself when the binder lives in this process, so the call is a plain
         * method call, and otherwise wraps it in Proxy2 for marshalling; a null binder gives null.
         */
        public static VersionHelper asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof VersionHelper ? (VersionHelper) iin : new Stub.Proxy2(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_getVersion) {
                data.enforceInterface(DESCRIPTOR);
                Bundle bundle = this.getVersionBundle();
                reply.writeNoException();
                // A leading int marks presence, 1 followed by the bundle or 0 for null, which is
                // what Proxy2 reads back.
                if (bundle != null) {
                    reply.writeInt(1);
                    bundle.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            } else if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        public static class Proxy2 implements VersionHelper {
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public Bundle getVersionBundle() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bundle response;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(Stub.TRANSACTION_getVersion, data, reply, 0);
                    // Rethrows any exception the remote side wrote, before the presence flag is
                    // read.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        response = Bundle.CREATOR.createFromParcel(reply);
                    } else {
                        response = null;
                    }
                } finally {
                    // Both parcels come from a pool and go back to it here, even when transact
                    // throws.
                    reply.recycle();
                    data.recycle();
                }

                return response;
            }
        }
    }
}
