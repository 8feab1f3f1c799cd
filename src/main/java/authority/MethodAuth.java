/*
 * Binder IPC contract for asking a service which methods it lists and whether a named method is
 * authorized. MethodAuthStub is the service-side base: it registers DESCRIPTOR, and in onTransact
 * it unpacks each transaction code, calls the abstract implementation and writes the result.
 * MethodAuthProxy is the client side: it writes the interface token and arguments into a Parcel,
 * calls transact with the same code, rethrows any remote exception and reads the reply. Both sides
 * must agree on DESCRIPTOR, the codes and the order of values in each Parcel.
 */
package authority;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MethodAuth extends IInterface {
    String[] getMethods() throws RemoteException;

    boolean isAuthorized(String methodName) throws RemoteException;

    public static abstract class MethodAuthStub extends Binder implements MethodAuth {
        public static final String DESCRIPTOR = "com.pos.sdk.authority.IMethodAuth";
        /**
         * Codes shared by stub and proxy; changing one side alone breaks dispatch.
         */
        public static final int TRANSACTION_getMethods = 1;
        public static final int TRANSACTION_isAuthorized = 2;

        public MethodAuthStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MethodAuth asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // Returns the local object directly when the binder lives in this process, which skips
            // parceling; otherwise it wraps the binder in a proxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof MethodAuth)) ? new MethodAuthProxy(iBinder) : (MethodAuth) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * getMethods and isAuthorized check the token, then reply with a no-exception marker
         * followed by the result. INTERFACE_TRANSACTION answers with DESCRIPTOR, and any other
         * code goes to Binder.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_getMethods) {
                if (code == TRANSACTION_isAuthorized) {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isAuthorized = isAuthorized(data.readString());
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0, matching the proxy's readInt.
                    reply.writeInt(isAuthorized ? 1 : 0);
                    return true;
                } else if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            } else {
                data.enforceInterface(DESCRIPTOR);
                String[] methods = getMethods();
                reply.writeNoException();
                reply.writeStringArray(methods);
                return true;
            }
        }

        public static class MethodAuthProxy implements MethodAuth {
            public IBinder remote;

            public MethodAuthProxy(IBinder iBinder) {
                remote = iBinder;
            }

            public String[] getMethods() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(MethodAuthStub.DESCRIPTOR);
                    remote.transact(MethodAuthStub.TRANSACTION_getMethods, data, reply, 0);
                    // Rethrows an exception written by the service in place of the no-exception
                    // marker, so the result is read only on success.
                    reply.readException();
                    return reply.createStringArray();
                } finally {
                    // Pooled Parcels are returned in finally, even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return MethodAuthStub.DESCRIPTOR;
            }

            public boolean isAuthorized(String methodName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    boolean result = true;
                    data.writeInterfaceToken(MethodAuthStub.DESCRIPTOR);
                    data.writeString(methodName);
                    remote.transact(MethodAuthStub.TRANSACTION_isAuthorized, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as authorized.
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
