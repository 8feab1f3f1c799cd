package serialport;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for a serial port service. Stub is the service side and Proxy2 the client side;
 * both must agree on the transaction codes and on the field order of each call.
 */
public interface ISerialPort extends IInterface {
    boolean close() throws RemoteException;

    void flush() throws RemoteException;

    int read(byte[] bArr, int i) throws RemoteException;

    boolean write(byte[] bArr) throws RemoteException;

    abstract class Stub extends Binder implements ISerialPort {
        /**
         * These codes are shared by onTransact and Proxy2; changing one side alone breaks the
         * call.
         */
        public static final int TRANSACTION_CLOSE = 2;
        public static final int TRANSACTION_FLUSH = 5;
        public static final int TRANSACTION_READ = 4;
        public static final int TRANSACTION_WRITE = 3;
        /**
         * The proxy writes this as the interface token and the stub enforces it, so both ends must
         * use the same string.
         */
        public static final String DESCRIPTOR = "com.pos.sdk.serialport.ISerialPort";
        public static final int TRANSACTION_CONFIGURE = 1;

        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when in the same process, otherwise wraps the binder in Proxy2;
         * a null binder gives null.
         */
        public static ISerialPort asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(Stub.DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof ISerialPort)) {
                return (ISerialPort) queryLocalInterface;
            }
            return new Proxy2(iBinder);
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i == TRANSACTION_CONFIGURE) {
                parcel.enforceInterface(Stub.DESCRIPTOR);
                // The Bundle is preceded by a flag: 0 means null, anything else means a bundle
                // follows.
                boolean configure = configure(parcel.readInt(), parcel.readInt() != 0 ? (Bundle) Bundle.CREATOR.createFromParcel(parcel) : null);
                parcel2.writeNoException();
                parcel2.writeInt(configure ? 1 : 0);
                return true;
            } else if (i == 2) {
                parcel.enforceInterface(Stub.DESCRIPTOR);
                boolean close = close();
                parcel2.writeNoException();
                parcel2.writeInt(close ? 1 : 0);
                return true;
            } else if (i == 3) {
                parcel.enforceInterface(Stub.DESCRIPTOR);
                boolean write = write(parcel.createByteArray());
                parcel2.writeNoException();
                parcel2.writeInt(write ? 1 : 0);
                return true;
            } else if (i == 4) {
                parcel.enforceInterface(Stub.DESCRIPTOR);
                int readInt = parcel.readInt();
                // The request carries the buffer length (-1 for null) and then the count. The
                // reply is the result followed by the filled buffer.
                byte[] bArr = readInt < 0 ? null : new byte[readInt];
                int read = read(bArr, parcel.readInt());
                parcel2.writeNoException();
                parcel2.writeInt(read);
                parcel2.writeByteArray(bArr);
                return true;
            } else if (i == TRANSACTION_FLUSH) {
                parcel.enforceInterface(Stub.DESCRIPTOR);
                flush();
                parcel2.writeNoException();
                return true;
            } else if (i != INTERFACE_TRANSACTION) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel2.writeString(Stub.DESCRIPTOR);
                return true;
            }
        }

        public static class Proxy2 implements ISerialPort {
            public IBinder remote;

            public Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            public  IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public boolean close() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.remote.transact(2, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt() != 0;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void flush() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.remote.transact(Stub.TRANSACTION_FLUSH, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public int read(byte[] bArr, int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (bArr == null) {
                        obtain.writeInt(-1);
                    } else {
                        obtain.writeInt(bArr.length);
                    }
                    obtain.writeInt(i);
                    this.remote.transact(Stub.TRANSACTION_READ, obtain, obtain2, 0);
                    obtain2.readException();
                    int readInt = obtain2.readInt();
                    // Parcel.readByteArray fills bArr in place and throws if its length differs
                    // from the array in the reply.
                    obtain2.readByteArray(bArr);
                    return readInt;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public boolean write(byte[] bArr) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();


                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeByteArray(bArr);
                    this.remote.transact(Stub.TRANSACTION_WRITE, obtain, obtain2, 0);
                    obtain2.readException();
                    return obtain2.readInt() != 0;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public boolean configure(int i, Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    // True unless the reply holds 0.
                    boolean z = true;
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    this.remote.transact(Stub.TRANSACTION_CONFIGURE, obtain, obtain2, 0);
                    obtain2.readException();
                    if (obtain2.readInt() == 0) {
                        z = false;
                    }
                    return z;
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    /**
     * The proxy writes i, then a presence flag, then the Bundle, matching the stub's read order.
     */
    boolean configure(int i, Bundle bundle) throws RemoteException;
}
