/*
 * Defines the callback a decoder uses to report back: a text result, a raw byte result, or an
 * error code with a message. The caller implements Stub and passes it to
 * ICameraDecode.startDecode. The decoding side wraps the received binder with Stub.asInterface and
 * calls through Proxy, which puts each call into a Parcel under a numbered transaction code.
 * Stub.onTransact reads the arguments back in the order Proxy wrote them and calls the
 * implementation, so both sides must agree on codes and argument order.
 */
package camera.decode.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnDecodeListener extends IInterface {
    void onDecodeBytes(int length, String type, byte[] data) throws RemoteException;

    void onDecodeError(int errorCode, String message) throws RemoteException;

    void onDecodeResult(int length, String type, String result) throws RemoteException;

    public static abstract class Stub extends Binder implements OnDecodeListener {
        public static final String DESCRIPTOR = "com.dorvovan.cameradecode.aidl.OnDecodeListener";
        /**
         * The codes do not follow declaration order: errors use 1, text results 2 and byte results
         * 3. onTransact matches bare literals, so renumbering a constant also means changing its
         * case label.
         */
        public static final int TRANSACTION_onDecodeBytes = 3;
        public static final int TRANSACTION_onDecodeError = 1;
        public static final int TRANSACTION_onDecodeResult = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null, the local listener when one is registered under DESCRIPTOR in
         * this process, and otherwise a Proxy over the remote binder.
         */
        public static OnDecodeListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof OnDecodeListener)) {
                return new Proxy(binder);
            }
            return (OnDecodeListener) iInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel parcel, Parcel parcel2, int flags) throws RemoteException {
            String str = DESCRIPTOR;
            switch(code) {
                // This code is answered by writing the descriptor, with no token check, before any
                // numbered code is tried.
                case 1598968902:
                    parcel2.writeString(str);
                    return true;
                default:
                    switch (code) {
                        case 1:
                            parcel.enforceInterface(str);
                            // Java evaluates arguments left to right, so the int is read before
                            // the string, matching the write order in Proxy.onDecodeError.
                            onDecodeError(parcel.readInt(), parcel.readString());
                            parcel2.writeNoException();
                            return true;
                        case 2:
                            parcel.enforceInterface(str);
                            // Reads the length, then the type string, then the result string, in
                            // the order Proxy.onDecodeResult writes them.
                            onDecodeResult(parcel.readInt(), parcel.readString(), parcel.readString());
                            parcel2.writeNoException();
                            return true;
                        case 3:
                            parcel.enforceInterface(str);
                            // createByteArray reads the array that Proxy.onDecodeBytes wrote with
                            // writeByteArray, so a null array sent is received as null.
                            onDecodeBytes(parcel.readInt(), parcel.readString(), parcel.createByteArray());
                            parcel2.writeNoException();
                            return true;
                        default:
                            return super.onTransact(code, parcel, parcel2, flags);
                    }
            }
        }

        public static class Proxy implements OnDecodeListener {
            public IBinder mRemote;

            public Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onDecodeError(int errorCode, String result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token is the literal string, which equals DESCRIPTOR; if they differ,
                    // enforceInterface on the receiving side rejects the call.
                    data.writeInterfaceToken("com.dorvovan.cameradecode.aidl.OnDecodeListener");
                    data.writeInt(errorCode);
                    data.writeString(result);
                    // Blocks until the listener's onTransact has replied; readException then
                    // rethrows any exception it recorded.
                    this.mRemote.transact(TRANSACTION_onDecodeError, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both pooled parcels are recycled even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDecodeResult(int length, String symbologyName, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dorvovan.cameradecode.aidl.OnDecodeListener");
                    data.writeInt(length);
                    data.writeString(symbologyName);
                    data.writeString(value);
                    this.mRemote.transact(TRANSACTION_onDecodeResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDecodeBytes(int length, String symbologyName, byte[] byteArr) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Same token, write order and recycling as the other Proxy calls; the byte
                    // array follows the length and the type name.
                    data.writeInterfaceToken("com.dorvovan.cameradecode.aidl.OnDecodeListener");
                    data.writeInt(length);
                    data.writeString(symbologyName);
                    data.writeByteArray(byteArr);
                    this.mRemote.transact(TRANSACTION_onDecodeBytes, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "com.dorvovan.cameradecode.aidl.OnDecodeListener";
            }

        }
    }
}
