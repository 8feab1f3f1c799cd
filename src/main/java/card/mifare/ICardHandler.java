/*
 * Defines a Binder IPC contract for a card handler with open, close and five byte-array
 * operations, plus the stub and proxy that carry it between processes. asInterface turns an
 * IBinder into an ICardHandler, returning the local object in the same process or wrapping a
 * remote one in CardHandlerProxy. Each proxy method writes the interface token and its arguments
 * into a Parcel, calls transact with a transaction code, then reads back an exception marker and
 * the result. The stub's onTransact reads the same fields in the same order and dispatches to the
 * implementing method.
 */
package card.mifare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICardHandler extends IInterface
{
    /**
     * In each of the five array methods the first array is sent in full, while for the second only
     * its length is sent and the reply bytes are copied back into it; Parcel.readByteArray throws
     * on a length mismatch, so the caller must size the second array to match the reply.
     */
    void authenticate(byte[] board, byte[] out) throws RemoteException;

    /**
     * open and close return booleans that travel as an int, 1 or 0.
     */
    boolean close() throws RemoteException;

    boolean open() throws RemoteException;

    void read(byte[] in, byte[] out) throws RemoteException;

    void write(byte[] board, byte[] out) throws RemoteException;

    void decrypt(byte[] board, byte[] out) throws RemoteException;

    void encrypt(byte[] board, byte[] out) throws RemoteException;

    /**
     * Base class for the implementing side: subclasses supply the seven methods, and incoming
     * calls arrive through onTransact.
     */
    abstract class CardHandlerStub extends Binder implements ICardHandler {
        /**
         * Token written first by every proxy call and checked by enforceInterface on the stub
         * side; if the two sides use different strings the call fails with SecurityException.
         */
        public static final String DESCRIPTOR = "com.morefun.yapi.card.mifare.M0CHandler";
        /**
         * onTransact dispatches on these codes alone, so each must be unique and the proxy and
         * stub must agree on it.
         */
        public static final int TRANSACTION_OPEN = 1;
        public static final int TRANSACTION_CLOSE = 2;
        public static final int TRANSACTION_WRITE = 3;
        public static final int TRANSACTION_READ = 4;
        public static final int TRANSACTION_AUTHENTICATE = 5;
        public static final int TRANSACTION_ENCRYPT = 7;
        public static final int TRANSACTION_DECRYPT = 6;

        public CardHandlerStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in the same
            // process returns it directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static ICardHandler asInterface(android.os.IBinder binder) {
            // A null binder gives null rather than a proxy.
            if (binder == null) {
                return null;
            }
            // Callers in the same process get the stub itself and skip Parcel marshalling; callers
            // in other processes get a proxy.
            android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ICardHandler))) {
                return ((ICardHandler) iin);
            }
            return new CardHandlerProxy(binder);
        }

        /**
         * Installs the fallback the proxy uses when transact returns false. Only the first
         * non-null impl is accepted; later calls return false and leave it unchanged.
         */
        public static boolean setDefaultImpl(ICardHandler impl) {
            if ((CardHandlerProxy.defaultImpl == null) && (impl != null)) {
                CardHandlerProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        public static ICardHandler getDefaultImpl() {
            return CardHandlerProxy.defaultImpl;
        }

        /**
         * Client-side implementation that marshals each call over the remote binder.
         */
        public static class CardHandlerProxy implements ICardHandler {
            public android.os.IBinder remote;
            /**
             * Static, so a single fallback is shared by every proxy instance.
             */
            public static ICardHandler defaultImpl;

            public CardHandlerProxy(android.os.IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public android.os.IBinder asBinder() {
                return remote;
            }

            /**
             * Sends only the token; the reply holds an exception marker followed by an int.
             */
            @Override
            public boolean open() throws RemoteException {
                // Parcels come from a pool and are recycled in finally, so they go back even when
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the remote did not handle the code; the call
                    // then goes to the default impl if one is set, and otherwise falls through to
                    // reading the reply.
                    boolean _status = remote.transact(CardHandlerStub.TRANSACTION_OPEN, _data, _reply, 0);
                    if (!_status) {
                        if (getDefaultImpl() != null) {
                            return getDefaultImpl().open();
                        }
                    }
                    // Rethrows an exception recorded in the reply; on success the stub wrote
                    // writeNoException first, which this read consumes.
                    _reply.readException();
                    int _result_int = _reply.readInt();
                    // The stub sends 1 or 0, and any non-zero value counts as true.
                    _result = _result_int != 0;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean close() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(CardHandlerStub.TRANSACTION_CLOSE, _data, _reply, 0);
                    if (!_status) {
                        if (getDefaultImpl() != null) {
                            return getDefaultImpl().close();
                        }
                    }
                    _reply.readException();
                    int _result_int = _reply.readInt();
                    _result = _result_int != 0;
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void write(byte[] board, byte[] out) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(board);
                    // -1 tells the stub to pass null for out; any other value is the length of the
                    // buffer the stub allocates for the implementation to fill.
                    if (out == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(out.length);
                    }

                    boolean _status = remote.transact(CardHandlerStub.TRANSACTION_WRITE, _data, _reply, 0);
                    if (!_status) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().write(board, out);
                            return;
                        }
                    }
                    _reply.readException();
                    // Copies the returned array into out in place, so the caller sees the result
                    // in its own array.
                    _reply.readByteArray(out);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same parcel layout as write: the in array, then the length of out, with the reply
             * copied into out.
             */
            @Override
            public void read(byte[] in, byte[] out) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(in);
                    if (out == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(out.length);
                    }

                    boolean _status = remote.transact(CardHandlerStub.TRANSACTION_READ, _data, _reply, 0);
                    if (!_status) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().read(in, out);
                            return;
                        }
                    }
                    _reply.readException();
                    _reply.readByteArray(out);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void authenticate(byte[] board, byte[] out) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(board);
                    if (out == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(out.length);
                    }

                    boolean _status = remote.transact(CardHandlerStub.TRANSACTION_AUTHENTICATE, _data, _reply, 0);
                    if (!_status) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().authenticate(board, out);
                            return;
                        }
                    }
                    _reply.readException();
                    _reply.readByteArray(out);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Not part of ICardHandler; returns the same token the proxy writes.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void encrypt(byte[] board, byte[] out) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(board);
                    if (out == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(out.length);
                    }

                    // Encrypt uses code 7 and decrypt uses 6, so each proxy method must name its
                    // own constant to reach the right stub case.
                    boolean _status = remote.transact(CardHandlerStub.TRANSACTION_ENCRYPT, _data, _reply, 0);
                    if (!_status) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().encrypt(board, out);
                            return;
                        }
                    }
                    _reply.readException();
                    _reply.readByteArray(out);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void decrypt(byte[] board, byte[] out) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(board);
                    if (out == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(out.length);
                    }

                    boolean _status = remote.transact(CardHandlerStub.TRANSACTION_DECRYPT, _data, _reply, 0);
                    if (!_status) {
                        if (getDefaultImpl() != null) {
                            getDefaultImpl().decrypt(board, out);
                            return;
                        }
                    }
                    _reply.readException();
                    _reply.readByteArray(out);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The stub is its own binder, so handing it to another process hands over this object.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query without checking an interface token.
                case Binder.INTERFACE_TRANSACTION -> {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_OPEN -> {
                    // Checks the token the proxy wrote first; a wrong token throws
                    // SecurityException before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.open();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_CLOSE -> {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.close();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_WRITE -> {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads fields in the order the proxy wrote them: token, input array, then
                    // output length.
                    byte[] _arg0 = data.createByteArray();
                    int _out_length = data.readInt();
                    byte[] _arg1 = null;
                    // A negative length, which the proxy sends for a null out, leaves the argument
                    // null; otherwise a zeroed buffer of that length goes to the implementation.
                    // For example, a 16-byte out on the client side becomes a new byte[16] here.
                    if (_out_length >= 0) {
                        _arg1 = new byte[_out_length];
                    }
                    this.write(_arg0, _arg1);
                    reply.writeNoException();
                    // The filled buffer is written back for the proxy's readByteArray; a null
                    // buffer is written as length -1.
                    reply.writeByteArray(_arg1);
                    return true;
                }
                case TRANSACTION_READ -> {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    int _out_length = data.readInt();
                    byte[] _arg1 = null;
                    if (_out_length >= 0) {
                        _arg1 = new byte[_out_length];
                    }
                    this.read(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeByteArray(_arg1);
                    return true;
                }
                case TRANSACTION_AUTHENTICATE -> {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    int _out_length = data.readInt();
                    byte[] _arg1 = null;
                    if (_out_length >= 0) {
                        _arg1 = new byte[_out_length];
                    }
                    this.authenticate(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeByteArray(_arg1);
                    return true;
                }
                case TRANSACTION_ENCRYPT -> {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    int _out_length = data.readInt();
                    byte[] _arg1 = null;
                    if (_out_length >= 0) {
                        _arg1 = new byte[_out_length];
                    }
                    this.encrypt(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeByteArray(_arg1);
                    return true;
                }
                case TRANSACTION_DECRYPT -> {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0 = data.createByteArray();
                    int _out_length = data.readInt();
                    byte[] _arg1 = null;
                    if (_out_length >= 0) {
                        _arg1 = new byte[_out_length];
                    }
                    this.decrypt(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeByteArray(_arg1);
                    return true;
                }
                default -> {
                    // Codes this switch does not handle go to Binder's own handling, which returns
                    // false for codes it does not know, so the proxy sees transact fail and may
                    // use its default impl.
                    return super.onTransact(code, data, reply, flag);
                }
            }
        }
    }

    /**
     * Implementation that does nothing: open and close report false, and the array methods leave
     * out unchanged. Because it is an ICardHandler, it can be passed to setDefaultImpl.
     */
    class NoOpCardHandler implements ICardHandler {
        @Override
        public void authenticate(byte[] board, byte[] out) throws RemoteException {

        }

        @Override
        public boolean close() throws RemoteException {
            return false;
        }

        @Override
        public boolean open() throws RemoteException {
            return false;
        }

        @Override
        public void read(byte[] in, byte[] out) throws RemoteException {

        }

        @Override
        public void write(byte[] board, byte[] out) throws RemoteException {

        }

        @Override
        public void decrypt(byte[] board, byte[] out) throws RemoteException {

        }

        @Override
        public void encrypt(byte[] board, byte[] out) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            // There is no binder behind this object, so it cannot be sent to another process.
            return null;
        }
    }
}
