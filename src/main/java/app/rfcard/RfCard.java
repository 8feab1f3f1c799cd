/*
 * Defines a Binder IPC contract for a contactless card reader and carries both ends of it:
 * RfCardStub receives transactions on the service side and RfCardProxy sends them from a client.
 * Each method has a fixed transaction code; the proxy writes the interface token and arguments
 * into a Parcel, transacts synchronously and reads back any exception and then the result, while
 * onTransact checks the token, reads the arguments in the same order, calls the implementation and
 * writes the reply. asInterface picks the local object or a proxy, so callers use the interface
 * the same way either way. Argument order, types and codes must stay identical on both sides.
 */
package app.rfcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Methods throw RemoteException when called through the proxy and the transaction fails.
 */
public interface RfCard extends IInterface {
    void halt() throws RemoteException;

    int getStatus() throws RemoteException;

    /** 卡片上电复位 */
    byte[] reset() throws RemoteException;

    /** CPU卡指令交换 */
    byte[] transceive(byte[] command) throws RemoteException;

    /** 判断卡片是否在位, true:在位；false:未在位 */
    boolean isCardPresent() throws RemoteException;

    /** 读取卡片某块（block）数据 */
    byte[] readBlock(byte block) throws RemoteException;

    /**
     * Sent as an int followed by a byte array, in that order, and returned as a boolean encoded as
     * 1 or 0.
     */
    boolean authenticate(int keyType, byte[] password) throws RemoteException;

    /**
     * Service implementations extend this class and supply the card methods; onTransact routes
     * incoming calls to them.
     */
    abstract class RfCardStub extends Binder implements RfCard {
        /** Construct the stub at attach it to the interface. */
        public RfCardStub() {
            super();
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // returns it directly instead of a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an {@link RfCard} interface, generating a
         * proxy if needed.
         */
        public static RfCard asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder lives in this process, so calls skip parceling;
            // otherwise every call goes through a proxy over the remote binder.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof RfCard))) {
                return ((RfCard) iin);
            }
            return new RfCardStub.RfCardProxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The stub is its own binder, unlike the proxy, which returns the remote one.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            // Dispatches by transaction code; returning true marks the call handled, and unknown
            // codes go to Binder's default handling.
            switch (code) {
                // Answers the framework's descriptor query with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_halt: {
                    // enforceInterface rejects a call whose interface token does not match
                    // DESCRIPTOR by throwing SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    this.halt();
                    // The no-exception header precedes any result so the proxy's readException
                    // finds the status first.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_reset: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _result = this.reset();
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_transceive: {
                    data.enforceInterface(DESCRIPTOR);
                    // createByteArray reads the length-prefixed array written by writeByteArray; a
                    // null array round-trips as null.
                    byte[] _result = this.transceive(data.createByteArray());
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_isCardPresent: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isCardPresent();
                    reply.writeNoException();
                    // Booleans travel as int 1 or 0; the proxy treats any non-zero value as true.
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_readBlock: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read with readByte to mirror the proxy's writeByte.
                    byte arg0 = data.readByte();
                    byte[] _result = this.readBlock(arg0);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
                case TRANSACTION_authenticate: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the order the proxy writes them: key type, then key
                    // bytes.
                    int arg0 = data.readInt();
                    byte[] arg1 = data.createByteArray();
                    boolean _result = this.authenticate(arg0, arg1);
                    reply.writeNoException();
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION and are numbered by method order, so authenticate
         * is FIRST_CALL_TRANSACTION + 6; stub and proxy both use these constants, so any
         * renumbering must apply to both.
         */
        public static final int TRANSACTION_halt = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public static final int TRANSACTION_getStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);

        public static final int TRANSACTION_reset = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        public static final int TRANSACTION_transceive = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);

        public static final int TRANSACTION_isCardPresent = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);

        public static final int TRANSACTION_readBlock = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);

        public static final int TRANSACTION_authenticate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);

        /**
         * Interface token written by the proxy and checked by the stub; both sides must use the
         * identical string.
         */
        public static final String DESCRIPTOR = "com.pos.sdk.rfcard.IRFCard";

        /**
         * Client-side implementation that marshals each call into a Parcel and sends it to the
         * remote binder.
         */
        public static class RfCardProxy implements RfCard {
            public android.os.IBinder remote;

            public RfCardProxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void halt() throws RemoteException {
                // Parcels come from the pool and are recycled in finally so they are returned even
                // when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes the call synchronous, so the reply parcel is filled when
                    // transact returns.
                    remote.transact(TRANSACTION_halt, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply before any result is
                    // read.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getStatus() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_getStatus, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException succeeds, since a failed reply carries no
                    // result.
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] reset() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_reset, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] transceive(byte[] command) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // command follows the token, matching the stub's createByteArray read.
                    _data.writeByteArray(command);
                    remote.transact(TRANSACTION_transceive, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isCardPresent() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isCardPresent, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int decodes as true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] readBlock(byte block) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as the only argument after the token, matching the stub's readByte.
                    _data.writeByte(block);
                    remote.transact(TRANSACTION_readBlock, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean authenticate(int keyType, byte[] key) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // keyType then key, the order onTransact reads them.
                    _data.writeInt(keyType);
                    _data.writeByteArray(key);
                    remote.transact(TRANSACTION_authenticate, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
