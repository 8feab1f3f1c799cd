/*
 * Defines four PSAM operations as a Binder interface: the stub turns incoming transaction codes
 * back into calls on a local implementation, and the proxy turns calls into Parcel transactions on
 * a remote binder. asInterface picks between the two, and both sides must agree on DESCRIPTOR, the
 * transaction codes and the order in which each argument and result is written.
 */
package hardware.psam;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

// Binder interface for the PSAM service
public interface PsamService extends IInterface {
    byte[] reset() throws RemoteException;

    byte[] transceive(byte[] requestPayload) throws RemoteException;

    boolean powerOn(byte powerMode) throws RemoteException;

    boolean selectSlot(byte slotNumber) throws RemoteException;

    /**
     * Server-side base: subclasses implement the four operations and receive them through
     * onTransact.
     */
    abstract class PsamServiceStub extends Binder implements PsamService {
        /**
         * Interface token written by the proxy and checked by enforceInterface in onTransact; a
         * mismatch makes the call fail.
         */
        public static final String DESCRIPTOR = "com.pos.sdk.psam.IPsam";
        /**
         * Codes are the wire contract between proxy and stub; changing one side alone sends calls
         * to the wrong method.
         */
        public static final int TRANSACTION_RESET = 1;
        public static final int TRANSACTION_TRANSCEIVE = 2;
        public static final int TRANSACTION_POWER_ON = 3;
        public static final int TRANSACTION_SELECT_SLOT = 4;

        public PsamServiceStub() {
            // Registers this object under DESCRIPTOR so asInterface can return it directly,
            // skipping marshaling, when caller and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static PsamService asInterface(IBinder binder) {
            // A null binder yields null rather than a proxy.
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
                // A local PsamService is used as is; anything else, including a binder from
                // another process, gets wrapped in a proxy.
                if (localInterface != null && localInterface instanceof PsamService) {
                    return (PsamService) localInterface;
                } else {
                    return new PsamServiceProxy(binder);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            byte[] response;
            int succeeded;
            switch (code) {
                case TRANSACTION_RESET:
                    data.enforceInterface(DESCRIPTOR);
                    response = reset();
                    reply.writeNoException();
                    reply.writeByteArray(response);
                    return true;
                case TRANSACTION_TRANSCEIVE:
                    data.enforceInterface(DESCRIPTOR);
                    response = transceive(data.createByteArray());
                    reply.writeNoException();
                    reply.writeByteArray(response);
                    return true;
                case TRANSACTION_POWER_ON:
                    data.enforceInterface(DESCRIPTOR);
                    succeeded = powerOn(data.readByte()) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(succeeded);
                    return true;
                case TRANSACTION_SELECT_SLOT:
                    data.enforceInterface(DESCRIPTOR);
                    succeeded = selectSlot(data.readByte()) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(succeeded);
                    return true;
                // Answers the framework's descriptor query; no token check is made for this code.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes fall to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class PsamServiceProxy implements PsamService {
            /**
             * Binder of the remote service; every call transacts on it.
             */
            public IBinder remote;

            public PsamServiceProxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public byte[] reset() throws RemoteException {
                Parcel data = Parcel.obtain();
                // Parcels come from a pool; the finally block recycles both even when transact or
                // readException throws.
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking two-way call that waits for the reply.
                    this.remote.transact(PsamServiceStub.TRANSACTION_RESET, data, reply, 0);
                    // Rethrows any exception the service wrote, so it must be read before the
                    // result, matching the stub's writeNoException then writeByteArray order.
                    reply.readException();
                    byte[] response = reply.createByteArray();
                    return response;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] transceive(byte[] requestPayload) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Token first, then the payload, the same order the stub reads them.
                    data.writeByteArray(requestPayload);
                    this.remote.transact(PsamServiceStub.TRANSACTION_TRANSCEIVE, data, reply, 0);
                    reply.readException();
                    byte[] response = reply.createByteArray();
                    return response;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean powerOn(byte powerMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByte(powerMode);
                    this.remote.transact(PsamServiceStub.TRANSACTION_POWER_ON, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true; the stub writes 1 or 0.
                    return 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean selectSlot(byte slotNumber) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByte(slotNumber);
                    this.remote.transact(PsamServiceStub.TRANSACTION_SELECT_SLOT, data, reply, 0);
                    reply.readException();
                    return 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
