/*
 * Defines a Binder interface for a remote serial port, with its server and client plumbing.
 * Stub.asInterface returns the local object when it lives in the same process, and otherwise wraps
 * the IBinder in Proxy2. Proxy2 writes each call into a Parcel under a transaction code and
 * descriptor token, and Stub.onTransact reads the same fields in the same order, calls the
 * abstract method and writes the result back. Both sides must keep field order and codes
 * identical, or arguments are misread.
 */
package serialport;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method throws RemoteException because Proxy2 forwards it across a Binder transaction.
 */
public interface ISerialPort extends IInterface {
    boolean close() throws RemoteException;

    void flush() throws RemoteException;

    /**
     * Through Proxy2 the caller's buffer is refilled from the reply, so its length is what the
     * remote side allocates.
     */
    int read(byte[] buffer, int timeoutMs) throws RemoteException;

    boolean write(byte[] bytes) throws RemoteException;

    /**
     * Server-side base: subclasses implement the operations, and this class decodes incoming
     * transactions into calls on them.
     */
    abstract class Stub extends Binder implements ISerialPort {
        /**
         * Codes 1 to 5 identify operations; onTransact and Proxy2 both use these constants, so
         * changing one changes the wire format at both ends.
         */
        public static final int TRANSACTION_CLOSE = 2;
        public static final int TRANSACTION_FLUSH = 5;
        public static final int TRANSACTION_READ = 4;
        public static final int TRANSACTION_WRITE = 3;
        /**
         * Sent as the interface token by the proxy and checked by enforceInterface on each call;
         * both processes must use the same string.
         */
        public static final String DESCRIPTOR = "com.pos.sdk.serialport.ISerialPort";
        public static final int TRANSACTION_CONFIGURE = 1;

        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, so
            // same-process callers skip Parcel marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISerialPort asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(Stub.DESCRIPTOR);
            // A local object that is not an ISerialPort falls through to a proxy.
            if (queryLocalInterface != null && (queryLocalInterface instanceof ISerialPort)) {
                return (ISerialPort) queryLocalInterface;
            }
            return new Proxy2(iBinder);
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_CONFIGURE) {
                data.enforceInterface(Stub.DESCRIPTOR);
                // Reads baudRate, then the presence flag; the Bundle is unparcelled only when the
                // flag is non-zero, otherwise null is passed.
                boolean configure = configure(data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                // writeNoException writes the status header that the proxy's readException
                // consumes before reading the result.
                reply.writeNoException();
                // Booleans travel as 1 or 0, and the proxy treats any non-zero int as true.
                reply.writeInt(configure ? 1 : 0);
                return true;
            } else if (code == TRANSACTION_CLOSE) {
                data.enforceInterface(Stub.DESCRIPTOR);
                boolean close = close();
                reply.writeNoException();
                reply.writeInt(close ? 1 : 0);
                return true;
            } else if (code == TRANSACTION_WRITE) {
                data.enforceInterface(Stub.DESCRIPTOR);
                // createByteArray returns null when the proxy wrote a null array.
                boolean write = write(data.createByteArray());
                reply.writeNoException();
                reply.writeInt(write ? 1 : 0);
                return true;
            } else if (code == TRANSACTION_READ) {
                data.enforceInterface(Stub.DESCRIPTOR);
                int bufferLength = data.readInt();
                // The request carries the buffer length (-1 for null) and then the timeout. The
                // reply is the result followed by the filled buffer.
                byte[] buffer = bufferLength < 0 ? null : new byte[bufferLength];
                // For example, a 64-byte caller buffer yields a new 64-byte array here, and the
                // whole array is sent back whatever count read returns.
                int read = read(buffer, data.readInt());
                reply.writeNoException();
                reply.writeInt(read);
                reply.writeByteArray(buffer);
                return true;
            } else if (code == TRANSACTION_FLUSH) {
                data.enforceInterface(Stub.DESCRIPTOR);
                flush();
                reply.writeNoException();
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(Stub.DESCRIPTOR);
                return true;
            }
        }

        /**
         * Client side, holding only the remote IBinder; every method obtains two Parcels and
         * recycles them in finally, even when transact or readException throws.
         */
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
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.remote.transact(Stub.TRANSACTION_CLOSE, data, reply, 0);
                    // readException rethrows an exception recorded by the remote side before any
                    // result is read.
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void flush() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // flush returns nothing, so only the status header is read back.
                    this.remote.transact(Stub.TRANSACTION_FLUSH, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int read(byte[] buffer, int timeoutMs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // -1 tells the stub to pass a null buffer to read.
                    if (buffer == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(buffer.length);
                    }
                    data.writeInt(timeoutMs);
                    this.remote.transact(Stub.TRANSACTION_READ, data, reply, 0);
                    reply.readException();
                    int bytesRead = reply.readInt();
                    // Parcel.readByteArray fills buffer in place and throws if its length differs
                    // from the array in the reply.
                    reply.readByteArray(buffer);
                    return bytesRead;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean write(byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();


                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // A null array is written as length -1, which createByteArray on the stub
                    // turns back into null.
                    data.writeByteArray(bytes);
                    this.remote.transact(Stub.TRANSACTION_WRITE, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean configure(int baudRate, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(baudRate);
                    // configured starts true and flips only when the reply int is 0.
                    boolean configured = true;
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(Stub.TRANSACTION_CONFIGURE, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() == 0) {
                        configured = false;
                    }
                    return configured;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * The proxy writes baudRate, then a presence flag, then the Bundle, matching the stub's read order.
     */
    boolean configure(int baudRate, Bundle bundle) throws RemoteException;
}
