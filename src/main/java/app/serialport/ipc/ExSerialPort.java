/*
 * Exposes a serial port (open, write, read, flush, close) across processes through Android Binder.
 * The proxy packs each call into a Parcel and sends it with transact. The stub's onTransact
 * unpacks it by transaction code and calls the service's own implementation. Both sides must write
 * and read the same interface token and the same field order for each code, or calls fail or
 * misread. asInterface decides which side a caller gets: the service object itself when it lives
 * in the same process, otherwise a proxy over the binder.
 */
package app.serialport.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ExSerialPort extends IInterface {

    /**
     * Opens the port with a timeout and an optional configuration Bundle; a null Bundle is sent as
     * a 0 flag and arrives as null.
     */
    boolean open(int timeoutMs, Bundle serialPortOpenConfig) throws RemoteException;

    boolean write(byte[] data) throws RemoteException;

    boolean close() throws RemoteException;

    /**
     * Returns the service's int result and fills data in place; data may be null, in which case no
     * bytes come back.
     */
    int read(byte[] data, int timeoutMs) throws RemoteException;

    void flush() throws RemoteException;

    /**
     * Service-side base class: a service subclasses it and implements the five methods, and Binder
     * dispatch reaches them through onTransact.
     */
    public static abstract class ExSerialPortStub extends Binder implements ExSerialPort {

        /**
         * 唯一标识
         */
        public static final String DESCRIPTOR = "com.pos.sdk.exserialport.IExSerialPort";

        /**
         * 用来进行判断和标识调用那个业务代码
         */
        public static final int TRANSACTION_open = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Codes are fixed offsets from FIRST_CALL_TRANSACTION and are independent of the order the
         * methods are declared in; proxy and stub must agree on every value.
         */
        public static final int TRANSACTION_close = (IBinder.FIRST_CALL_TRANSACTION + 1);

        public static final int TRANSACTION_write = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public static final int TRANSACTION_read = (IBinder.FIRST_CALL_TRANSACTION + 3);

        public static final int TRANSACTION_flush = (IBinder.FIRST_CALL_TRANSACTION + 4);

        public ExSerialPortStub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it, so callers in the same process skip marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 用来将服务器端的Binder对象转换成客户端所需的AIDL接口对象
         *
         * @param obj 服务器端的Binder对象
         * @return 转换后的AIDL接口对象
         */
        public static ExSerialPort asInterface(IBinder obj) {
            // A null binder gives a null interface, so callers must check the result before use.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ExSerialPort))) {
                //客户端服务端处于同一进程则直接返回对应实现对象
                return ((ExSerialPort) iin);
            }
            //否则返回代理对象.
            return new ExSerialPortProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * @param code        标识需要执行的业务
         * @param data        客户端传入的数据对象信息
         * @param reply       服务器执行完业务之后返回的数据对象信息
         * @return 是否已处理该调用
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without calling any port method.
                case INTERFACE_TRANSACTION:
                    reply.writeString((DESCRIPTOR));
                    return true;
                case TRANSACTION_open: {
                    // Every case checks the token written by the proxy's writeInterfaceToken
                    // before reading any arguments.
                    data.enforceInterface(DESCRIPTOR);
                    // Reads in the proxy's order: the timeout, then a 1/0 presence flag, then the
                    // Bundle only when the flag is nonzero.
                    boolean _result = this.open(data.readInt(),
                            (0 != data.readInt() ? android.os.Bundle.CREATOR.createFromParcel(data) : null));
                    reply.writeNoException();
                    // Booleans travel as 1 or 0; the proxy treats any nonzero value as true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_close: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.close();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_write: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.write(data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_read: {
                    data.enforceInterface(DESCRIPTOR);
                    // Only the buffer length is sent, not its contents. The order is length first,
                    // then timeout.
                    int length = data.readInt();
                    // a negative length means the caller passed no buffer
                    byte[] buff = length < 0 ? null : new byte[length];
                    // The implementation fills a fresh zeroed buffer, and the whole buffer is
                    // returned, so a 64-byte request sends back 64 bytes even when fewer were
                    // read.
                    int response = this.read(buff, data.readInt());
                    reply.writeNoException();
                    reply.writeInt(response);
                    // A null buffer is written as the -1 array marker after the result count.
                    reply.writeByteArray(buff);
                    return true;
                }
                case TRANSACTION_flush: {
                    data.enforceInterface(DESCRIPTOR);
                    this.flush();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation used when the service is in another process; every call
         * becomes one synchronous transact on remote.
         */
        public static class ExSerialPortProxy implements ExSerialPort {
            public IBinder remote;

            public ExSerialPortProxy(android.os.IBinder remote) {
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
            public boolean open(int timeoutMs, Bundle serialPortOpenConfig) throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(timeoutMs);
                    if ((serialPortOpenConfig != null)) {
                        _data.writeInt(1);
                        serialPortOpenConfig.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_open, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply, before any result is
                    // read.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean write(byte[] data) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A length prefix goes before the bytes; a null array is sent as -1, which the
                    // stub's createByteArray turns back into null.
                    _data.writeByteArray(data);
                    remote.transact(TRANSACTION_write, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean close() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_close, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int read(byte[] data, int timeoutMs) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // -1 tells the stub that no buffer was passed.
                    if (data == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(data.length);
                    }
                    _data.writeInt(timeoutMs);
                    remote.transact(TRANSACTION_read, _data, _reply, 0);
                    _reply.readException();
                    // The count is read first, matching the stub's write order of count, then
                    // array.
                    _result = _reply.readInt();
                    if (data != null) {
                        // Copies the reply bytes into the caller's array in place. Parcel requires
                        // the lengths to match, which holds because the stub allocated exactly
                        // data.length bytes.
                        _reply.readByteArray(data);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void flush() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_flush, _data, _reply, 0);
                    // flush has no return value; the reply carries only the exception status.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }
}
