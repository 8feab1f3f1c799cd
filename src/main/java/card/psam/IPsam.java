/*
 * Defines a Binder IPC interface for a card slot device: selecting a slot, resetting it, setting a
 * protocol, reading an ATR into a caller buffer, and exchanging command data. Callers get an
 * implementation through Stub.asInterface, which returns the local object when it lives in the
 * same process, or else a Proxy2 that packs the arguments into a Parcel and sends them with a
 * transaction code. On the service side, Stub.onTransact unpacks the same fields in the same order
 * and calls the concrete implementation. Output buffers travel in as lengths only and come back as
 * filled arrays that are copied into the caller's array. If a transaction is not handled and a
 * fallback was registered through setDefaultImpl, Proxy2 calls the fallback instead.
 */
package card.psam;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import app.cpucard.CpuApdu;

/**
 * The order of the methods here does not set their wire codes; those come from the TRANSACTION_
 * constants in Stub.
 */
public interface IPsam extends IInterface {
    int selectSlot(byte slot) throws RemoteException;

    /**
     * The apdu is sent to the service and, if the service writes it back, refilled in place on
     * return, so the caller sees any changes the implementation made.
     */
    int exchangeApdu(CpuApdu apdu) throws RemoteException;

    void reset() throws RemoteException;

    int setProtocol(int protocol) throws RemoteException;

    /**
     * The atr array is an output buffer: only its length is sent, and the service's filled array
     * of that length is copied back into it.
     */
    boolean readAtr(byte[] atr) throws RemoteException;

    /**
     * recvData is an output buffer, sent only as its length, while sendData goes over with its
     * full contents; timeout is passed through unchanged as an int.
     */
    int transmit(byte[] recvData, byte[] sendData, int timeout) throws RemoteException;

    /**
     * A no-op implementation that returns 0, false or null and is not backed by a Binder; it can
     * be registered as the fallback through Stub.setDefaultImpl.
     */
    public static class DefaultImpl implements IPsam {
        @Override
        public int selectSlot(byte slot) throws RemoteException {
            return 0;
        }

        @Override
        public int exchangeApdu(CpuApdu apdu) throws RemoteException {
            return 0;
        }

        @Override
        public void reset() throws RemoteException {

        }

        @Override
        public int setProtocol(int protocol) throws RemoteException {
            return 0;
        }

        @Override
        public boolean readAtr(byte[] atr) throws RemoteException {
            return false;
        }

        @Override
        public int transmit(byte[] recvData, byte[] sendData, int timeout) throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends android.os.Binder implements card.psam.IPsam {
        /**
         * Each proxy call writes this token first, and enforceInterface checks it on the service
         * side, so both ends must use the identical string. queryLocalInterface also uses it to
         * find an in-process object.
         */
        public static final java.lang.String DESCRIPTOR = "com.morefun.yapi.card.psam.IPSAM";

        /**
         * The codes are offsets from FIRST_CALL_TRANSACTION, and the proxy and the stub must agree
         * on them. Renumbering breaks calls to any peer built with different numbering.
         */
        public static final int TRANSACTION_selectSlot = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_readAtr = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_reset = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_setProtocol = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        public static final int TRANSACTION_exchangeApdu = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        public static final int TRANSACTION_transmit = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface on this binder return the
            // object itself, so in-process callers skip marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local object of the right type is returned cast. Anything
         * else gets a new Proxy2 on every call.
         */
        public static card.psam.IPsam asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof card.psam.IPsam))) {
                return ((card.psam.IPsam) iin);
            }
            return new card.psam.IPsam.Stub.Proxy2(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // This is the descriptor query that Binder uses. It is answered without checking
                // an interface token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_selectSlot: {
                    // This throws before any argument is read if the caller's token does not match
                    // DESCRIPTOR.
                    data.enforceInterface(descriptor);
                    byte _arg0;
                    _arg0 = data.readByte();
                    int _result = this.selectSlot(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_exchangeApdu: {
                    data.enforceInterface(descriptor);
                    CpuApdu _arg0;
                    // A leading int marks whether a parcelable follows: 0 means the proxy sent
                    // null, and any other value means the CpuApdu fields come next.
                    if ((0 != data.readInt())) {
                        _arg0 = CpuApdu.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    int _result = this.exchangeApdu(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // The reply layout is the result int, then a presence flag, then the possibly
                    // modified apdu. It is written with PARCELABLE_WRITE_RETURN_VALUE because it
                    // is a returned value. Proxy2.exchangeApdu reads these in exactly this order.
                    if ((_arg0 != null)) {
                        reply.writeInt(1);
                        _arg0.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_reset: {
                    data.enforceInterface(descriptor);
                    this.reset();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setProtocol: {
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _result = this.setProtocol(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_readAtr: {
                    data.enforceInterface(descriptor);
                    // Only a length arrives, never contents. A length of -1 passes null to
                    // readAtr. A caller's 33-byte buffer yields a fresh zeroed 33-byte array,
                    // which the implementation fills and which is then sent back after the 1/0
                    // result.
                    byte[] _arg0 = null;
                    int _arg0Length = data.readInt();
                    if (_arg0Length >= 0) {
                        _arg0 = new byte[_arg0Length];
                    }
                    boolean _result = this.readAtr(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    reply.writeByteArray(_arg0);
                    return true;
                }
                case TRANSACTION_transmit: {
                    data.enforceInterface(descriptor);
                    // The reads follow the proxy's write order: output length, then the sendData
                    // bytes, then timeout. Changing either side alone shifts every later field.
                    byte[] _arg0 = null;
                    int _arg0Length = data.readInt();
                    if (_arg0Length >= 0) {
                        _arg0 = new byte[_arg0Length];
                    }
                    byte[] _arg1;
                    _arg1 = data.createByteArray();
                    int _arg2;
                    _arg2 = data.readInt();
                    int _result = this.transmit(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    reply.writeByteArray(_arg0);
                    return true;
                }
                default: {
                    // Codes not listed here go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * The client-side implementation. Each method marshals its arguments, calls transact on
         * mRemote, and unmarshals the reply in the order the stub wrote it.
         */
        public static class Proxy2 implements card.psam.IPsam {
            /**
             * A static field shared by every Proxy2 instance. It is set at most once through
             * Stub.setDefaultImpl.
             */
            public static card.psam.IPsam sDefaultImpl;
            public android.os.IBinder mRemote;

            public Proxy2(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return card.psam.IPsam.Stub.DESCRIPTOR;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int selectSlot(byte slot) throws RemoteException {
                // Both Parcels come from the system pool and are recycled in finally, so they are
                // released on a normal return, on the fallback path and when an exception is
                // thrown.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(card.psam.IPsam.Stub.DESCRIPTOR);
                    data.writeByte(slot);
                    boolean _status = mRemote.transact(card.psam.IPsam.Stub.TRANSACTION_selectSlot, data, reply, 0);
                    // transact returns false when the remote did not handle the code. Only then,
                    // and only if a fallback is registered, is the call redirected. Otherwise the
                    // reply is read.
                    if ((!_status && (card.psam.IPsam.Stub.getDefaultImpl() != null))) {
                        return card.psam.IPsam.Stub.getDefaultImpl().selectSlot(slot);
                    }
                    // If the service side recorded an exception in the reply, it is rethrown here
                    // before any result is read.
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int exchangeApdu(CpuApdu apdu) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(card.psam.IPsam.Stub.DESCRIPTOR);
                    // This writes the same presence flag that the stub checks: 1 followed by the
                    // apdu fields, or 0 for null.
                    if ((apdu != null)) {
                        data.writeInt(1);
                        apdu.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(card.psam.IPsam.Stub.TRANSACTION_exchangeApdu, data, reply, 0);
                    if ((!_status && (card.psam.IPsam.Stub.getDefaultImpl() != null))) {
                        return card.psam.IPsam.Stub.getDefaultImpl().exchangeApdu(apdu);
                    }
                    reply.readException();
                    _result = reply.readInt();
                    // A nonzero flag means the stub wrote the apdu back, and readFromParcel
                    // overwrites the caller's object in place with the service's values.
                    int _cmp = reply.readInt();
                    if ((0 != _cmp)) {
                        apdu.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public void reset() throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(card.psam.IPsam.Stub.DESCRIPTOR);
                    boolean _status = mRemote.transact(card.psam.IPsam.Stub.TRANSACTION_reset, data, reply, 0);
                    if ((!_status && (card.psam.IPsam.Stub.getDefaultImpl() != null))) {
                        card.psam.IPsam.Stub.getDefaultImpl().reset();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setProtocol(int protocol) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(card.psam.IPsam.Stub.DESCRIPTOR);
                    data.writeInt(protocol);
                    boolean _status = mRemote.transact(card.psam.IPsam.Stub.TRANSACTION_setProtocol, data, reply, 0);
                    if ((!_status && (card.psam.IPsam.Stub.getDefaultImpl() != null))) {
                        return card.psam.IPsam.Stub.getDefaultImpl().setProtocol(protocol);
                    }
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean readAtr(byte[] atr) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(card.psam.IPsam.Stub.DESCRIPTOR);
                    // -1 tells the stub to pass null. Any other value is the length of the array
                    // the stub allocates.
                    if (atr == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(atr.length);
                    }
                    boolean _status = mRemote.transact(card.psam.IPsam.Stub.TRANSACTION_readAtr, data, reply, 0);
                    if ((!_status && (card.psam.IPsam.Stub.getDefaultImpl() != null))) {
                        return card.psam.IPsam.Stub.getDefaultImpl().readAtr(atr);
                    }
                    reply.readException();
                    // The stub encodes the boolean as 1 or 0, so any nonzero int reads as true.
                    _result = (0 != reply.readInt());
                    // The returned bytes are copied into the caller's existing atr array rather
                    // than into a new array, which is how the ATR reaches the caller.
                    reply.readByteArray(atr);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int transmit(byte[] recvData, byte[] sendData, int timeout) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(card.psam.IPsam.Stub.DESCRIPTOR);
                    if (recvData == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(recvData.length);
                    }
                    // Unlike recvData, sendData is written with its full contents. The stub
                    // rebuilds it with createByteArray.
                    data.writeByteArray(sendData);
                    data.writeInt(timeout);
                    boolean _status = mRemote.transact(card.psam.IPsam.Stub.TRANSACTION_transmit, data, reply, 0);
                    if ((!_status && (card.psam.IPsam.Stub.getDefaultImpl() != null))) {
                        return card.psam.IPsam.Stub.getDefaultImpl().transmit(recvData, sendData, timeout);
                    }
                    reply.readException();
                    _result = reply.readInt();
                    // The service's filled buffer is copied into the caller's recvData, and the
                    // int result is returned separately.
                    reply.readByteArray(recvData);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }

        /**
         * The first non-null fallback is stored and true is returned. Any later call, or a call
         * with null, leaves the stored value unchanged and returns false.
         */
        public static boolean setDefaultImpl(card.psam.IPsam impl) {
            if (((Proxy2.sDefaultImpl == null) && (impl != null))) {
                card.psam.IPsam.Stub.Proxy2.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns the stored fallback, or null if none has been set. Each Proxy2 method checks
         * this before falling back.
         */
        public static card.psam.IPsam getDefaultImpl() {
            return card.psam.IPsam.Stub.Proxy2.sDefaultImpl;
        }

    }

}
