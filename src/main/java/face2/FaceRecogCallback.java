/*
 * Defines the Binder callback contract through which the face service reports results to whoever
 * called startRecognition: a success string, an error message, preview frames with a camera id,
 * and a captured Bitmap. The service receives this callback through FaceRecog's stub, which wraps
 * the caller's binder with asInterface, so calls from the service usually go through the proxy
 * here and land in the caller's stub. The stub checks the token, reads arguments in the proxy's
 * write order, invokes the abstract method and writes a no-exception header. Each proxy call is a
 * blocking transaction, so the sending thread waits until the caller's handler returns.
 */
package face2;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FaceRecogCallback extends IInterface {

    void onSuccess(String enrollValues) throws RemoteException;
    void onError(String message) throws RemoteException;
    void onPreview(byte[] bytes, int cameraId) throws RemoteException;
    void onCapture(Bitmap bitmap) throws RemoteException;

    public static abstract class FaceRecogCallbackStub extends Binder implements FaceRecogCallback {
        /**
         * A token distinct from FaceRecog's, so enforceInterface rejects a parcel meant for the
         * other interface.
         */
        public static final String DESCRIPTOR = "com.pos.sdk.face.AidlFaceRecogCallback";
        /**
         * Codes don't follow declaration order; only the pairing between stub and proxy matters.
         */
        public static final int TRANSACTION_onSuccess = 1;
        public static final int TRANSACTION_onError = 4;
        public static final int TRANSACTION_onPreview = 3;
        public static final int TRANSACTION_onCapture = 2;

        public FaceRecogCallbackStub() {
            this.attachInterface(this, "com.pos.sdk.face.AidlFaceRecogCallback");
        }

        public static FaceRecogCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iInterface = obj.queryLocalInterface("com.pos.sdk.face.AidlFaceRecogCallback");
                return (iInterface != null && iInterface instanceof FaceRecogCallback) ? (FaceRecogCallback) iInterface : new FaceRecogCallbackStub.FaceRecogCallbackProxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bitmap bitmap;
            switch (code) {
                case TRANSACTION_onSuccess:
                    data.enforceInterface("com.pos.sdk.face.AidlFaceRecogCallback");
                    // The string may be null if the proxy was given null.
                    this.onSuccess(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onCapture:
                    data.enforceInterface("com.pos.sdk.face.AidlFaceRecogCallback");
                    // The presence flag mirrors the proxy: nonzero means Bitmap data follows, zero
                    // means the capture was null.
                    if (data.readInt() != 0) {
                        bitmap = Bitmap.CREATOR.createFromParcel(data);
                    } else {
                        bitmap = null;
                    }

                    this.onCapture(bitmap);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPreview:
                    data.enforceInterface("com.pos.sdk.face.AidlFaceRecogCallback");
                    // Java evaluates arguments left to right, so the byte array is read before the
                    // camera id, matching the proxy's writeByteArray then writeInt.
                    this.onPreview(data.createByteArray(), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface("com.pos.sdk.face.AidlFaceRecogCallback");
                    this.onError(data.readString());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.pos.sdk.face.AidlFaceRecogCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Proxy used when the callback lives in another process; each method marshals its
         * arguments and transacts on the remote binder.
         */
        public static class FaceRecogCallbackProxy implements FaceRecogCallback {
            public IBinder remote;

            public FaceRecogCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.pos.sdk.face.AidlFaceRecogCallback";
            }

            @Override
            public void onSuccess(String enrollValues) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.pos.sdk.face.AidlFaceRecogCallback");
                    data.writeString(enrollValues);
                    // Flags 0 makes the call synchronous, so a slow onSuccess handler on the
                    // receiving side delays this thread.
                    this.remote.transact(FaceRecogCallbackStub.TRANSACTION_onSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onCapture(Bitmap bitmap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.pos.sdk.face.AidlFaceRecogCallback");
                    if (bitmap != null) {
                        data.writeInt(1);
                        // The full Bitmap is written inline after the presence flag.
                        bitmap.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    this.remote.transact(FaceRecogCallbackStub.TRANSACTION_onCapture, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onPreview(byte[] bytes, int cameraId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.pos.sdk.face.AidlFaceRecogCallback");
                    // A null array is written as length -1, which createByteArray on the stub side
                    // turns back into null.
                    data.writeByteArray(bytes);
                    data.writeInt(cameraId);
                    this.remote.transact(FaceRecogCallbackStub.TRANSACTION_onPreview, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.pos.sdk.face.AidlFaceRecogCallback");
                    data.writeString(message);
                    this.remote.transact(FaceRecogCallbackStub.TRANSACTION_onError, data, reply, 0);
                    // Rethrows any exception the receiving handler reported through the reply
                    // header.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
