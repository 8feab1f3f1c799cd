/*
 * Defines a Binder IPC contract for a card reader: open and close it, read data, send commands,
 * transmit raw bytes, query status and exchange APDUs. In the caller's process, asInterface
 * returns either the local object or a Proxy2. Each Proxy2 method writes the interface token and
 * arguments into a Parcel, calls transact with a fixed code, then reads back the result. On the
 * service side, a Stub subclass supplies the methods, and onTransact reads the arguments in the
 * same order, runs the method and writes the reply. Output arrays travel out as a length only and
 * come back filled.
 */
package calrirex.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CalrirexCard extends IInterface {
    /**
     * The caller's array is an output buffer: only its length goes to the service, and its
     * contents are overwritten with what the service wrote.
     */
    int queryStatus(byte[] status) throws RemoteException;

    boolean close() throws RemoteException;

    int sendCommand(int commandId, byte[] commandParam) throws RemoteException;

    /**
     * The command bytes are sent in full. Only the length of the response goes out, and the
     * caller's array is filled from the reply.
     */
    int exchangeApdu(byte[] command, byte[] response) throws RemoteException;

    boolean open() throws RemoteException;

    /**
     * Only an int comes back, so any received bytes are not returned through this call.
     */
    int transmit(int txLen, byte[] txData, int rxLen) throws RemoteException;

    /**
     * The buffer is output only, filled by the service, and the return value comes from the
     * service's implementation.
     */
    int readData(int index, byte[] buf) throws RemoteException;

    /**
     * A service extends this class and implements the interface methods, and Binder then delivers
     * incoming calls to onTransact.
     */
    abstract class Stub extends Binder implements CalrirexCard {
        /**
         * Every token write and check below repeats this literal instead of using the constant, so
         * a change here must be made in each place.
         */
        public static final String DESCRIPTOR = "com.morefun.yapi.card.calrirex.IMFULCCard";

        /**
         * Codes 1 to 7 are the wire identifiers shared by Proxy2 and onTransact. Renumbering one
         * side only sends calls to the wrong method.
         */
        public static final int TRANSACTION_open = 1;

        public static final int TRANSACTION_close = 2;

        public static final int TRANSACTION_readData = 3;

        public static final int TRANSACTION_sendCommand = 4;

        public static final int TRANSACTION_transmit = 5;

        public static final int TRANSACTION_queryStatus = 6;

        public static final int TRANSACTION_exchangeApdu = 7;

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface find this
            // object when the caller is in the same process.
            attachInterface(this, "com.morefun.yapi.card.calrirex.IMFULCCard");
        }

        /**
         * A null binder gives null. A binder from the same process gives the object itself, so no
         * marshalling happens. Any other binder is wrapped in a new Proxy2.
         */
        public static CalrirexCard asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface iin = obj.queryLocalInterface("com.morefun.yapi.card.calrirex.IMFULCCard");
            if (iin != null && iin instanceof CalrirexCard)
                return (CalrirexCard) iin;
            return new Proxy2(obj);
        }

        /**
         * Only the first non-null implementation is kept. Later calls, and any call with null,
         * return false and leave the stored value unchanged. The value is static, so every Proxy2
         * shares it.
         */
        public static boolean setDefaultImpl(CalrirexCard impl) {
            if ((Proxy2.sDefaultImpl == null) && (impl != null)) {
                Proxy2.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static CalrirexCard getDefaultImpl() {
            return Proxy2.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the token, reads arguments in the exact order its Proxy2 method wrote
         * them, calls the implementation, then writes the no-exception marker followed by the
         * results.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Reply with the descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.morefun.yapi.card.calrirex.IMFULCCard");
                    return true;
                case TRANSACTION_open: {
                    // The service rejects the call with a SecurityException if the token the proxy
                    // wrote does not match the descriptor.
                    data.enforceInterface("com.morefun.yapi.card.calrirex.IMFULCCard");
                    boolean _result = open();
                    reply.writeNoException();
                    // A boolean is sent as 1 or 0, and the proxy treats any nonzero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_close: {
                    data.enforceInterface("com.morefun.yapi.card.calrirex.IMFULCCard");
                    boolean _result = close();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_readData: {
                    data.enforceInterface("com.morefun.yapi.card.calrirex.IMFULCCard");
                    int _arg0 = data.readInt();
                    // Only a length arrives here. If a caller passes a 16-byte buffer, the proxy
                    // sends 16, a zeroed 16-byte array is made here, and the implementation fills
                    // it. A length of -1 stands for a null buffer.
                    int _arg1Length = data.readInt();
                    byte[] _arg1 = _arg1Length >= 0 ? new byte[_arg1Length] : null;
                    int _result = readData(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // This is written after the int result because the proxy reads the result
                    // first and then the array.
                    reply.writeByteArray(_arg1);
                    return true;
                }
                case TRANSACTION_sendCommand: {
                    data.enforceInterface("com.morefun.yapi.card.calrirex.IMFULCCard");
                    int _arg0 = data.readInt();
                    // The proxy wrote this array with its length in front, and a null array
                    // arrives here as null.
                    byte[] _arg1 = data.createByteArray();
                    int _result = sendCommand(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_transmit: {
                    data.enforceInterface("com.morefun.yapi.card.calrirex.IMFULCCard");
                    int _arg0 = data.readInt();
                    byte[] _arg1 = data.createByteArray();
                    // The order txLen, then txData, then rxLen must match the order of the proxy's
                    // writes.
                    int _arg2 = data.readInt();
                    int _result = transmit(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_queryStatus: {
                    data.enforceInterface("com.morefun.yapi.card.calrirex.IMFULCCard");
                    int _arg0Length = data.readInt();
                    // This uses the same output-buffer pattern as readData: the length decides the
                    // allocation, and the filled array is sent back after the result.
                    byte[] _arg0 = _arg0Length >= 0 ? new byte[_arg0Length] : null;
                    int _result = queryStatus(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeByteArray(_arg0);
                    return true;
                }
                case TRANSACTION_exchangeApdu: {
                    data.enforceInterface("com.morefun.yapi.card.calrirex.IMFULCCard");
                    // The command comes in full, but only the response's length arrives, so a
                    // blank response array of that size is made here.
                    byte[] _arg0 = data.createByteArray();
                    int _arg1Length = data.readInt();
                    byte[] _arg1 = _arg1Length >= 0 ? new byte[_arg1Length] : null;
                    int _result = exchangeApdu(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeByteArray(_arg1);
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Runs on the client side and turns each interface call into a synchronous transact on the
         * remote binder.
         */
        public static class Proxy2 implements CalrirexCard {
            /**
             * Used as a fallback by every proxy method when transact returns false. It is set only
             * through setDefaultImpl.
             */
            public static CalrirexCard sDefaultImpl;

            public IBinder mRemote;

            public Proxy2(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.morefun.yapi.card.calrirex.IMFULCCard";
            }

            public boolean open() throws RemoteException {
                // Both parcels come from a pool and are recycled in the finally block, so they go
                // back to the pool even when an exception is thrown.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.morefun.yapi.card.calrirex.IMFULCCard");
                    // Flag 0 makes the call synchronous: it blocks until the service has written
                    // the reply.
                    boolean _status = this.mRemote.transact(TRANSACTION_open, _data, _reply, 0);
                    // When transact reports failure and a default implementation exists, the same
                    // arguments go to that implementation instead of the service.
                    if (!_status)
                        if (CalrirexCard.Stub.getDefaultImpl() != null)
                            return CalrirexCard.Stub.getDefaultImpl().open();
                    // If the service wrote an exception, this throws it again here. Otherwise it
                    // consumes the marker written by writeNoException.
                    _reply.readException();
                    return (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean close() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.morefun.yapi.card.calrirex.IMFULCCard");
                    boolean _status = this.mRemote.transact(TRANSACTION_close, _data, _reply, 0);
                    if (!_status)
                        if (CalrirexCard.Stub.getDefaultImpl() != null)
                            return CalrirexCard.Stub.getDefaultImpl().close();
                    _reply.readException();
                    return (_reply.readInt() != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int readData(int index, byte[] buf) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.morefun.yapi.card.calrirex.IMFULCCard");
                    _data.writeInt(index);
                    // A null buffer is sent as -1 so that the stub also passes null. Otherwise
                    // only the length is sent, never the contents.
                    if (buf == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(buf.length);
                    }
                    boolean _status = this.mRemote.transact(TRANSACTION_readData, _data, _reply, 0);
                    if (!_status)
                        if (CalrirexCard.Stub.getDefaultImpl() != null)
                            return CalrirexCard.Stub.getDefaultImpl().readData(index, buf);
                    _reply.readException();
                    int _result = _reply.readInt();
                    // Parcel requires the incoming length to equal buf.length. That holds because
                    // the stub allocated exactly the length sent above.
                    _reply.readByteArray(buf);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int sendCommand(int commandId, byte[] commandParam) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.morefun.yapi.card.calrirex.IMFULCCard");
                    _data.writeInt(commandId);
                    // The array is written as a length followed by its bytes, and a null array is
                    // written as length -1.
                    _data.writeByteArray(commandParam);
                    boolean _status = this.mRemote.transact(TRANSACTION_sendCommand, _data, _reply, 0);
                    if (!_status)
                        if (CalrirexCard.Stub.getDefaultImpl() != null)
                            return CalrirexCard.Stub.getDefaultImpl().sendCommand(commandId, commandParam);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int transmit(int txLen, byte[] txData, int rxLen) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.morefun.yapi.card.calrirex.IMFULCCard");
                    // txLen is sent on its own as an int, and nothing here compares it with
                    // txData.length.
                    _data.writeInt(txLen);
                    _data.writeByteArray(txData);
                    _data.writeInt(rxLen);
                    boolean _status = this.mRemote.transact(TRANSACTION_transmit, _data, _reply, 0);
                    if (!_status)
                        if (CalrirexCard.Stub.getDefaultImpl() != null)
                            return CalrirexCard.Stub.getDefaultImpl().transmit(txLen, txData, rxLen);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int queryStatus(byte[] status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.morefun.yapi.card.calrirex.IMFULCCard");
                    // The status array is output only, so it is handled as in readData: a length
                    // goes out and the filled bytes are copied back.
                    if (status == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(status.length);
                    }
                    boolean _status = this.mRemote.transact(TRANSACTION_queryStatus, _data, _reply, 0);
                    if (!_status)
                        if (CalrirexCard.Stub.getDefaultImpl() != null)
                            return CalrirexCard.Stub.getDefaultImpl().queryStatus(status);
                    _reply.readException();
                    int _result = _reply.readInt();
                    _reply.readByteArray(status);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int exchangeApdu(byte[] command, byte[] response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.morefun.yapi.card.calrirex.IMFULCCard");
                    // The command goes out with its contents, while the response goes out as a
                    // length only and is filled after the reply.
                    _data.writeByteArray(command);
                    if (response == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(response.length);
                    }
                    boolean _status = this.mRemote.transact(TRANSACTION_exchangeApdu, _data, _reply, 0);
                    if (!_status)
                        if (CalrirexCard.Stub.getDefaultImpl() != null)
                            return CalrirexCard.Stub.getDefaultImpl().exchangeApdu(command, response);
                    _reply.readException();
                    int _result = _reply.readInt();
                    _reply.readByteArray(response);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * Every method does nothing and returns false or 0, and asBinder returns null because no
     * binder backs this object.
     */
    class DefaultCard implements CalrirexCard {
        public boolean open() throws RemoteException {
            return false;
        }

        public boolean close() throws RemoteException {
            return false;
        }

        public int readData(int block, byte[] buf) throws RemoteException {
            return 0;
        }

        public int sendCommand(int commandId, byte[] commandParam) throws RemoteException {
            return 0;
        }

        public int transmit(int txLen, byte[] txData, int rxLen) throws RemoteException {
            return 0;
        }

        public int queryStatus(byte[] status) throws RemoteException {
            return 0;
        }

        public int exchangeApdu(byte[] command, byte[] response) throws RemoteException {
            return 0;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
