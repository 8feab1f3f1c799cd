/*
 * Defines a Binder IPC contract for a face recognition service with three calls: reset, a version
 * query, and starting recognition with a request and a callback. The nested stub is the service
 * side: its onTransact checks the interface token, reads arguments in the order the proxy writes
 * them, calls the abstract method and writes a no-exception header before any result. asInterface
 * returns the local object when the binder lives in the same process and otherwise wraps it in the
 * proxy. The proxy marshals each call into pooled Parcels, sends it as a blocking transaction and
 * rethrows any remote exception from the reply.
 */
package face2;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FaceRecog extends IInterface {

    void reset() throws RemoteException;

    String getVersion() throws RemoteException;

    void startRecognition(FaceRecogRequest faceRecogRequest, FaceRecogCallback faceRecogCallback) throws RemoteException;


    public static abstract class FaceRecogStub extends Binder implements FaceRecog {
        /**
         * Interface token that the proxy writes and the stub enforces; the code repeats this
         * literal instead of using the constant, so every copy must change together.
         */
        public static final String DESCRIPTOR = "com.pos.sdk.face.AidlFaceRecog";
        /**
         * Transaction codes shared by stub and proxy; changing a number on one side only would
         * dispatch a call to the wrong method on the other.
         */
        public static final int TRANSACTION_reset = 2;
        public static final int TRANSACTION_startRecognition = 1;
        public static final int TRANSACTION_getVersion = 3;

        /**
         * Registering this object under the descriptor lets queryLocalInterface return it, so
         * asInterface skips the proxy for in-process callers.
         */
        public FaceRecogStub() {
            this.attachInterface(this, "com.pos.sdk.face.AidlFaceRecog");
        }

        /**
         * A null binder gives null; a binder from another process gives a new proxy each time.
         */
        public static FaceRecog asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iInterface = obj.queryLocalInterface("com.pos.sdk.face.AidlFaceRecog");
                return (iInterface != null && iInterface instanceof FaceRecog) ? (FaceRecog) iInterface : new FaceRecogStub.FaceRecogProxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_startRecognition:
                    data.enforceInterface("com.pos.sdk.face.AidlFaceRecog");
                    FaceRecogRequest faceRecogRequest;
                    FaceRecogCallback faceRecogCallback;
                    // A leading int says whether a request follows: nonzero means writeToParcel
                    // data comes next, zero means null, mirroring the proxy's writeInt(1) or
                    // writeInt(0).
                    if (data.readInt() != 0) {
                        faceRecogRequest = FaceRecogRequest.CREATOR.createFromParcel(data);
                    } else {
                        faceRecogRequest = null;
                    }
                    // A null binder written by the proxy comes back here as a null callback.
                    faceRecogCallback = FaceRecogCallback.FaceRecogCallbackStub.asInterface(data.readStrongBinder());
                    this.startRecognition(faceRecogRequest, faceRecogCallback);
                    // The proxy calls readException first, so this header must precede any result
                    // in the reply.
                    reply.writeNoException();

                    return true;
                case TRANSACTION_reset:
                    data.enforceInterface("com.pos.sdk.face.AidlFaceRecog");
                    this.reset();
                    reply.writeNoException();

                    return true;
                case TRANSACTION_getVersion:
                    data.enforceInterface("com.pos.sdk.face.AidlFaceRecog");
                    String version = this.getVersion();
                    reply.writeNoException();
                    reply.writeString(version);
                    return true;
                // Descriptor queries are answered without enforceInterface because the caller
                // sends no token.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.pos.sdk.face.AidlFaceRecog");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class FaceRecogProxy implements FaceRecog {
            /**
             * Binder that every proxied call transacts on.
             */
            public IBinder remote;

            public FaceRecogProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.pos.sdk.face.AidlFaceRecog";
            }


            @Override
            public void reset() throws RemoteException {
                // Both Parcels come from the pool; the finally block returns them even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.pos.sdk.face.AidlFaceRecog");
                    this.remote.transact(FaceRecogStub.TRANSACTION_reset, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String version;
                try {
                    data.writeInterfaceToken("com.pos.sdk.face.AidlFaceRecog");
                    this.remote.transact(FaceRecogStub.TRANSACTION_getVersion, data, reply, 0);
                    // Read order must match the stub's write order: the exception header first,
                    // then the version string.
                    reply.readException();
                    version = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return version;
            }

            @Override
            public void startRecognition(FaceRecogRequest faceRecogRequest, FaceRecogCallback faceRecogCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.pos.sdk.face.AidlFaceRecog");
                    if (faceRecogRequest != null) {
                        data.writeInt(1);
                        faceRecogRequest.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // A null callback is sent as a null binder rather than skipped, keeping the
                    // stub's read sequence fixed.
                    data.writeStrongBinder(faceRecogCallback != null ? faceRecogCallback.asBinder() : null);
                    this.remote.transact(FaceRecogStub.TRANSACTION_startRecognition, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
