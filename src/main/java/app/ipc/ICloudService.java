/*
 * Binder IPC contract for a remote service. asInterface returns the local stub when the binder
 * lives in this process, and otherwise a proxy that marshals each call into a Parcel. The proxy
 * writes the arguments in a fixed order under a transaction code. The stub's onTransact reads them
 * back in the same order, calls the abstract method, and writes the result plus any output arrays
 * into the reply. For invoke and invokeWithCallback only the sizes of the output buffers are sent:
 * the server allocates new arrays of those sizes, and their filled contents come back in the
 * reply, where they are copied into the caller's arrays.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICloudService extends IInterface {

    public static abstract class CloudServiceStub extends Binder implements ICloudService {
        /**
         * Interface token written first in every request and checked by enforceInterface. Both
         * sides must use exactly this string, or each call fails.
         */
        public static final String DESCRIPTOR = "com.xgd.smartpos.manager.ICloudService";

        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION. The proxy and the stub must
         * agree on every number, because onTransact dispatches on the number alone.
         */
        public static final int TRANSACTION_getServiceBinder = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_invoke = (IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_invokeWithCallback = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public CloudServiceStub() {
            // Registering this stub under DESCRIPTOR lets queryLocalInterface find it. asInterface
            // then returns it directly for callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.xgd.smartpos.manager.ICloudService
         * interface, generating a proxy if needed.
         */
        public static ICloudService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null result means the binder is a local stub. Calls then go straight to its
            // methods with no parceling.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof ICloudService)) {
                return (ICloudService) iin;
            }
            return new CloudServiceProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Standard descriptor query that the Binder framework sends; it is answered
                // without checking any token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_getServiceBinder: {
                    // enforceInterface throws SecurityException when the caller's token differs
                    // from DESCRIPTOR, so the arguments are never read.
                    data.enforceInterface(DESCRIPTOR);

                    int moduleId = data.readInt();

                    IBinder binder = getServiceBinder(moduleId);

                    reply.writeNoException();
                    reply.writeStrongBinder(binder);

                    return true;
                }

                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);

                    String version = getVersion();

                    reply.writeNoException();
                    reply.writeString(version);

                    return true;
                }

                case TRANSACTION_invoke: {
                    data.enforceInterface(DESCRIPTOR);

                    // Fields are read in the order the proxy wrote them: the command code, the
                    // request bytes, the respond length, then the error length.
                    int code2 = data.readInt();
                    byte[] request = data.createByteArray();
                    int len = data.readInt();

                    byte[] respond = null;
                    // A length of -1 means the caller passed null, so that buffer stays null here.
                    // For example, a length of 16 gives a new zero-filled byte[16], because the
                    // caller's contents are not sent.
                    if (len >= 0) {
                        respond = new byte[len];
                    }

                    len = data.readInt();
                    byte[] error = null;
                    if (len >= 0) {
                        error = new byte[len];
                    }

                    int result = invoke(code2, request, respond, error);

                    reply.writeNoException();
                    reply.writeInt(result);
                    // The arrays are written back after the result. A null array is written as
                    // length -1, and the proxy reads the arrays in this same order.
                    reply.writeByteArray(respond);
                    reply.writeByteArray(error);

                    return true;
                }

                case TRANSACTION_invokeWithCallback: {
                    data.enforceInterface(DESCRIPTOR);

                    int code2 = data.readInt();
                    byte[] request = data.createByteArray();
                    int len = data.readInt();

                    byte[] respond = null;
                    if (len >= 0) {
                        respond = new byte[len];
                    }

                    len = data.readInt();

                    byte[] userData = null;
                    if (len >= 0) {
                        userData = new byte[len];
                    }

                    // asInterface returns null for a null binder, so the implementation may
                    // receive a null callback.
                    IGeneralCallback cb = IGeneralCallback.GeneralCallbackStub
                            .asInterface(data.readStrongBinder());

                    int result = invokeWithCallback(code2, request, respond, userData, cb);

                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(respond);
                    reply.writeByteArray(userData);

                    return true;
                }

                default: {
                    break;
                }
            }

            // Any other code falls through to Binder's default handling, which returns false for
            // codes it does not know.
            return super.onTransact(code, data, reply, flags);
        }

        public static class CloudServiceProxy implements ICloudService {
            /**
             * Binder of the remote stub; every call is sent through it with transact.
             */
            public IBinder remote;

            public CloudServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IBinder getServiceBinder(int moduleId) throws RemoteException {
                // Parcels come from a shared pool. The finally block recycles both, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IBinder result = null;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(moduleId);

                    // Flags 0 make this a two-way call that blocks until the remote side has
                    // written the reply.
                    remote.transact(TRANSACTION_getServiceBinder, data, reply, 0);

                    // readException rethrows any exception the remote side wrote into the reply.
                    // It must come before reading the result.
                    reply.readException();

                    result = reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String result;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    remote.transact(TRANSACTION_getVersion, data, reply, 0);

                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public int invoke(int code, byte[] request, byte[] respond, byte[] error)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeByteArray(request);
                    // Only the buffer length is sent, with -1 for null, so the server can allocate
                    // a matching array. The buffer's current contents are not transmitted.
                    if (respond == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(respond.length);
                    }
                    if (error == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(error.length);
                    }

                    remote.transact(TRANSACTION_invoke, data, reply, 0);

                    reply.readException();

                    result = reply.readInt();
                    // readByteArray copies the returned bytes into the caller's array. Parcel
                    // throws a RuntimeException if the returned length differs from the array's
                    // length.
                    reply.readByteArray(respond);
                    reply.readByteArray(error);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public int invokeWithCallback(int code, byte[] request, byte[] respond, byte[] userData, IGeneralCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeByteArray(request);
                    if (respond == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(respond.length);
                    }
                    if (userData == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(userData.length);
                    }
                    // A null callback is sent as a null binder, and the stub's asInterface turns
                    // it back into null.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);

                    remote.transact(TRANSACTION_invokeWithCallback, data, reply, 0);

                    reply.readException();

                    result = reply.readInt();
                    reply.readByteArray(respond);
                    reply.readByteArray(userData);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }


    IBinder getServiceBinder(int moduleId) throws RemoteException;

    String getVersion() throws RemoteException;

    int invoke(int cmd, byte[] request, byte[] respond, byte[] error)
            throws RemoteException;

    int invokeWithCallback(int cmd, byte[] request, byte[] respond, byte[] userData, IGeneralCallback callback)
            throws RemoteException;


}
