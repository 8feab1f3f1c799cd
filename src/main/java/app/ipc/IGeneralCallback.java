/*
 * Binder IPC contract for a callback that receives byte arrays and returns an int. The stub's
 * onTransact unpacks the payload and calls onDataReceived. The proxy packs the payload into a
 * Parcel and blocks until the reply arrives. ICloudService's invokeWithCallback passes one of
 * these across as a binder.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGeneralCallback extends IInterface {

    public static abstract class GeneralCallbackStub extends Binder implements IGeneralCallback {
        /**
         * Token checked by enforceInterface on each call. The proxy and the stub must share it
         * exactly.
         */
        public static final String DESCRIPTOR = "com.xgd.smartpos.manager.IGeneralCallback";
        public static final int TRANSACTION_onDataReceived = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public GeneralCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.xgd.smartpos.manager.IGeneralCallback
         * interface, generating a proxy if needed.
         */
        public static IGeneralCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A callback living in the same process is returned as is, so onDataReceived runs
            // directly without parceling.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IGeneralCallback)) {
                return (IGeneralCallback) iin;
            }
            return new GeneralCallbackProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_onDataReceived: {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray returns null when the sender wrote a null array, so
                    // onDataReceived may receive null.
                    int result = onDataReceived(data.createByteArray());

                    reply.writeNoException();
                    reply.writeInt(result);

                    return true;
                }

                default: {
                    break;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Proxy over a remote callback binder. Each call is a blocking transaction that returns
         * the remote int result.
         */
        public static class GeneralCallbackProxy implements IGeneralCallback {
            public IBinder remote;

            public GeneralCallbackProxy(IBinder remote) {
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
            public int onDataReceived(byte[] data) throws RemoteException {
                // The local name data2 avoids a clash with the data parameter. Both parcels come
                // from the pool and are recycled in the finally block.
                Parcel data2 = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;

                try {
                    data2.writeInterfaceToken(DESCRIPTOR);
                    data2.writeByteArray(data);

                    remote.transact(TRANSACTION_onDataReceived, data2, reply, 0);

                    // Rethrows any exception the remote side reported, before the int result is
                    // read.
                    reply.readException();

                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data2.recycle();
                }

                return result;
            }
        }
    }


    int onDataReceived(byte[] data) throws RemoteException;

}
