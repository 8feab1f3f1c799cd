/*
 * Defines a Binder interface for a card emulation service with four calls, open, close, exchange
 * and getStatus, each returning an int. Stub is the receiving side: onTransact unpacks each
 * incoming Parcel by transaction code, calls the subclass's implementation and writes the int
 * back. Proxy2 is the calling side: it writes the interface token and arguments, sends them
 * through the remote IBinder and reads the reply. asInterface picks between the two, and a static
 * default implementation, when set, answers calls the remote side does not handle.
 */
package app.emulate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface EmulateCardHandler extends IInterface {

    //打开
    int open() throws RemoteException;

    //关闭
    int close() throws RemoteException;

    //交换数据
    int exchange(byte[] input, byte[] output) throws RemoteException;
    //获取状态
    int getStatus() throws RemoteException;
    /**
     * Service code extends Stub and implements the four methods, and the Binder machinery routes
     * incoming calls through onTransact to them.
     */
    abstract class Stub extends Binder implements EmulateCardHandler {
        //唯一标识
        public static final String DESCRIPTOR = "com.morefun.yapi.card.emulate.EmulateCardHandler";
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION, so open is FIRST_CALL_TRANSACTION +
         * 0 and exchange is + 2. Both processes must use the same numbering, or a call lands on
         * the wrong method.
         */
        public static final int TRANSACTION_open = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_close = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_exchange = (IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION + 3);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, which is
            // how asInterface recognises a caller in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 获取接口实例，远程对象时返回代理
         *
         * @param obj
         * @return
         */
        public static EmulateCardHandler asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process this returns the Stub itself, so calls run directly without
            // parceling. For a binder from another process it returns null, and a Proxy2 is built
            // instead.
            IInterface iIn = obj.queryLocalInterface(DESCRIPTOR);
            if (iIn != null && iIn instanceof EmulateCardHandler) {
                return (EmulateCardHandler) iIn;
            }
            return new EmulateCardHandler.Stub.Proxy2(obj);
        }

        /**
         * Sets the implementation used when a remote transaction is not handled; only the first non-null one is kept.
         */
        public static boolean setDefaultImpl(EmulateCardHandler impl) {
            // The slot is a static on Proxy2, so it is shared by every proxy in the process. Once
            // it is set, this method cannot replace it.
            if (Stub.Proxy2.sDefaultImpl == null && impl != null) {
                Stub.Proxy2.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns the implementation used when a remote transaction is not handled.
         *
         * @return EmulateCardHandler object
         */
        public static EmulateCardHandler getDefaultImpl() {
            return Stub.Proxy2.sDefaultImpl;
        }
        
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_open: {
                    // Checks the token that Proxy2 wrote with writeInterfaceToken. A mismatch
                    // throws SecurityException before open runs.
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.open();
                    // The no-exception marker must come before the result, because the proxy calls
                    // readException and only then readInt.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }

                case TRANSACTION_close: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.close();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }

                case TRANSACTION_exchange: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arrays are read in the order Proxy2 writes them, input then output. Only the
                    // int result is written back in the reply.
                    byte[] input = data.createByteArray();
                    byte[] output = data.createByteArray();
                    int result = this.exchange(input, output);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }

                case TRANSACTION_getStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.getStatus();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }

            }
            // Unrecognised codes go to Binder's default handling, which reports them as unhandled,
            // so the proxy sees false from transact.
            return super.onTransact(code, data, reply, flags);
        }

        //代理类
        public static class Proxy2 implements EmulateCardHandler {

            public static EmulateCardHandler sDefaultImpl;
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            public int open() throws RemoteException {

                // Both parcels come from the shared pool. They are recycled in finally, even when
                // the call returns through the default implementation or throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result = 0;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = this.remote.transact(TRANSACTION_open, _data, _reply, 0);
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a default implementation is set, is the call answered
                    // locally.
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().open();
                    }
                    // Rethrows any exception the remote side recorded, then reads the int the Stub
                    // wrote after the marker.
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            public int close() throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result = 0;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = this.remote.transact(TRANSACTION_close, _data, _reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().close();
                    }
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;

            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public int exchange(byte[] input, byte[] output) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result = 0;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Write order must match Stub's createByteArray calls. A null array is written
                    // as length -1 and comes out as null on the other side.
                    _data.writeByteArray(input);
                    _data.writeByteArray(output);
                    boolean status = this.remote.transact(TRANSACTION_exchange, _data, _reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().exchange(input, output);
                    }
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;

            }

            @Override
            public int getStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int result = 0;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = this.remote.transact(TRANSACTION_getStatus, _data, _reply, 0);
                    if (!status && getDefaultImpl() != null) {
                        return getDefaultImpl().getStatus();
                    }
                    _reply.readException();
                    result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

        }

    }

    //空类默认实现用
    class EmptyEmulateCardHandler implements EmulateCardHandler {

        /**
         * Each method of this implementation does nothing and returns 0, which makes it usable as
         * the fallback given to setDefaultImpl.
         */
        @Override
        public int open() throws RemoteException {
            return 0;
        }

        @Override
        public int close() throws RemoteException {
            return 0;
        }

        @Override
        public int exchange(byte[] input, byte[] output) throws RemoteException {
            return 0;
        }

        @Override
        public int getStatus() throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
