/*
 * Exposes a card-access interface that can be called across processes through Android Binder. Stub
 * runs in the serving process: onTransact unpacks each numbered request from a Parcel, calls the
 * matching abstract method on the concrete subclass, and packs the result and any output array
 * into the reply. Proxy2 runs in the caller: each method writes the interface token and arguments
 * in a fixed order, calls transact with the matching code, and reads the reply in the order the
 * stub wrote it. A process-wide default implementation held in Proxy2 handles calls whose
 * transaction code the remote side does not handle.
 */
package card;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Across Binder, byte arrays are split into inputs and outputs. writeBlock's data, the first array
 * of exchangeData and transceive, and the first two arrays of authenticate are sent with their
 * contents. Every other array parameter is sent only as its length and comes back filled by the
 * remote implementation, so callers must pass an array of the size they expect. This split applies
 * only through Proxy2; a local object returned by asInterface receives the arrays directly.
 */
public interface MfuleV1Card extends IInterface {
    int exchangeData(byte[] inData, byte[] outData) throws RemoteException;

    int writeBlock(int address, byte[] data, int lenth) throws RemoteException;

    int readBlock(int address, int lenth, byte[] data) throws RemoteException;

    int readUid(byte[] uid) throws RemoteException;

    int readPage(int page, byte[] data) throws RemoteException;

    boolean close() throws RemoteException;

    int readBlockAt(int fileId, byte[] data) throws RemoteException;

    byte[] getVersion() throws RemoteException;

    int authenticate(byte[] flagNo, byte[] password, byte[] signature) throws RemoteException;

    boolean open() throws RemoteException;

    int readBytes(int index, byte[] data) throws RemoteException;

    int readSignature(int address, byte[] signature) throws RemoteException;

    int transceive(byte[] inData, byte[] outData) throws RemoteException;

    abstract class Stub extends Binder implements MfuleV1Card {

        /**
         * Interface token written first in every request and checked by enforceInterface in
         * onTransact, which throws on a mismatch, so both ends must use the identical string. It
         * is also the key used by attachInterface and queryLocalInterface.
         */
        public static final String DESCRIPTOR = "com.morefun.yapi.card.mfulev1.IMFULEv1Card";
        /**
         * onTransact switches on the literal values 1 to 13 rather than on these constants, so
         * renumbering a constant here without changing the matching case breaks the pairing
         * between Proxy2 and Stub.
         */
        public static final int TRANSACTION_open = 1;
        public static final int TRANSACTION_close = 2;
        public static final int TRANSACTION_getVersion = 3;
        public static final int TRANSACTION_readBytes = 4;
        public static final int TRANSACTION_readBlock = 5;
        public static final int TRANSACTION_readBlockAt = 6;
        public static final int TRANSACTION_writeBlock = 7;
        public static final int TRANSACTION_readPage = 8;
        public static final int TRANSACTION_exchangeData = 9;
        public static final int TRANSACTION_transceive = 10;
        public static final int TRANSACTION_readUid = 11;
        public static final int TRANSACTION_readSignature = 12;
        public static final int TRANSACTION_authenticate = 13;

        /**
         * Registering this object under DESCRIPTOR makes queryLocalInterface on its own binder
         * return it, which is what lets asInterface skip the proxy for in-process callers.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder lives in this process and was attached
         * with DESCRIPTOR, it returns that object itself so calls skip parceling. Otherwise it
         * wraps the binder in a new Proxy2 that marshals each call.
         */
        public static MfuleV1Card asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof MfuleV1Card ? (MfuleV1Card) iin : new Proxy2(obj);
            }
        }

        /**
         * Stores the fallback only once: the first non-null impl is kept and true is returned.
         * Later calls, or a null impl, leave the stored value alone and return false.
         */
        public static boolean setDefaultImpl(MfuleV1Card impl) {
            if (MfuleV1Card.Stub.Proxy2.sDefaultImpl == null && impl != null) {
                MfuleV1Card.Stub.Proxy2.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static MfuleV1Card getDefaultImpl() {
            return MfuleV1Card.Stub.Proxy2.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            switch(code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    result = this.open();
                    reply.writeNoException();
                    // The boolean travels as int 1 or 0; Proxy2 reads any nonzero value as true.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    result = this.close();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _result = this.getVersion();
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // Only a length arrives for the output buffer. A length of -1 stands for a
                    // null array from the caller, so the implementation gets null; otherwise it
                    // gets a fresh zero-filled array of that length, for example new byte[16] for
                    // 16.
                    int _arg1_length = data.readInt();
                    byte[] _arg1 = _arg1_length < 0?null:new byte[_arg1_length];
                    int _result1 = this.readBytes(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result1);
                    // The array goes after the int result because Proxy2 reads the result first
                    // and then copies these bytes back into the caller's buffer.
                    reply.writeByteArray(_arg1);
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    // Two ints precede the buffer length, matching the write order in
                    // Proxy2.readBlock.
                    int _arg0_1 = data.readInt();
                    int _arg1_1 = data.readInt();
                    int _arg2_length = data.readInt();
                    byte[] _arg2 = _arg2_length < 0?null:new byte[_arg2_length];
                    int _result2 = this.readBlock(_arg0_1, _arg1_1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    reply.writeByteArray(_arg2);
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0_2 = data.readInt();
                    int _arg1_2_length = data.readInt();
                    byte[] _arg1_2 = _arg1_2_length < 0?null:new byte[_arg1_2_length];
                    int _result3 = this.readBlockAt(_arg0_2, _arg1_2);
                    reply.writeNoException();
                    reply.writeInt(_result3);
                    reply.writeByteArray(_arg1_2);
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0_3 = data.readInt();
                    // writeBlock is the only case whose data array carries contents and sends
                    // nothing back but the int result. Its int argument follows the array, so that
                    // order must match Proxy2.writeBlock.
                    byte[] _arg1_3 = data.createByteArray();
                    int _arg2_1 = data.readInt();
                    int _result4 = this.writeBlock(_arg0_3, _arg1_3, _arg2_1);
                    reply.writeNoException();
                    reply.writeInt(_result4);
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0_4 = data.readInt();
                    int _arg1_4_length = data.readInt();
                    byte[] _arg1_4 = _arg1_4_length < 0?null:new byte[_arg1_4_length];
                    int _result5 = this.readPage(_arg0_4, _arg1_4);
                    reply.writeNoException();
                    reply.writeInt(_result5);
                    reply.writeByteArray(_arg1_4);
                    return true;
                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    // exchangeData and transceive read a full input array, then an output length;
                    // only the output array is written back.
                    byte[] _arg0_5 = data.createByteArray();
                    int _arg1_5_length = data.readInt();
                    byte[] _arg1_5 = _arg1_5_length < 0?null:new byte[_arg1_5_length];
                    int _result6 = this.exchangeData(_arg0_5, _arg1_5);
                    reply.writeNoException();
                    reply.writeInt(_result6);
                    reply.writeByteArray(_arg1_5);
                    return true;
                case 10:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg0_6 = data.createByteArray();
                    int _arg1_6_length = data.readInt();
                    byte[] _arg1_6 = _arg1_6_length < 0?null:new byte[_arg1_6_length];
                    int _result7 = this.transceive(_arg0_6, _arg1_6);
                    reply.writeNoException();
                    reply.writeInt(_result7);
                    reply.writeByteArray(_arg1_6);
                    return true;
                case 11:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0_7_length = data.readInt();
                    byte[] _arg0_7 = _arg0_7_length < 0?null:new byte[_arg0_7_length];
                    int _result8 = this.readUid(_arg0_7);
                    reply.writeNoException();
                    reply.writeInt(_result8);
                    reply.writeByteArray(_arg0_7);
                    return true;
                case 12:
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0_8 = data.readInt();
                    int _arg1_8_length = data.readInt();
                    byte[] _arg1_8 = _arg1_8_length < 0?null:new byte[_arg1_8_length];
                    int _result9 = this.readSignature(_arg0_8, _arg1_8);
                    reply.writeNoException();
                    reply.writeInt(_result9);
                    reply.writeByteArray(_arg1_8);
                    return true;
                case 13:
                    data.enforceInterface(DESCRIPTOR);
                    // Two input arrays in order, then the length of the third, which is the only
                    // array returned.
                    byte[] _arg0_9 = data.createByteArray();
                    byte[] _arg1_9 = data.createByteArray();
                    int _arg2_2_length = data.readInt();
                    byte[] _arg2_2 = _arg2_2_length < 0 ? null : new byte[_arg2_2_length];
                    int _result10 = this.authenticate(_arg0_9, _arg1_9, _arg2_2);
                    reply.writeNoException();
                    reply.writeInt(_result10);
                    reply.writeByteArray(_arg2_2);
                    return true;
                // Binder's interface-descriptor query
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes not listed here, other than Binder's own, fall through to
                    // Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side wrapper around a remote binder. Every method obtains two Parcels, writes the
         * token and arguments, and calls transact with flags 0, a blocking two-way call. Both
         * Parcels are recycled in finally, so they return to the pool even when transact or
         * readException throws or the default implementation answers.
         */
        public static class Proxy2 implements MfuleV1Card {

            /**
             * Static, so it is shared by every Proxy2 instance and read through
             * Stub.getDefaultImpl. Being public, it can also be assigned directly, which bypasses
             * the once-only check in setDefaultImpl.
             */
            public static MfuleV1Card sDefaultImpl;
            /**
             * The binder handed to asInterface; every transact goes to it, and asBinder returns
             * it.
             */
            public IBinder mRemote;

            public Proxy2(IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int readBytes(int fileId, byte[] buffer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(fileId);
                    if (buffer == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(buffer.length);
                    }

                    // transact returns false when the remote did not handle the code. Only then,
                    // and only if a default implementation has been set, is the call redirected to
                    // it. Otherwise the reply is parsed: readException rethrows any exception the
                    // remote wrote in place of the no-exception marker. readByteArray copies the
                    // returned bytes into the caller's own buffer, so a 16-byte array passed in is
                    // filled in place.
                    if (this.mRemote.transact(Stub.TRANSACTION_readBytes, _data, _reply, 0) || MfuleV1Card.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        _reply.readByteArray(buffer);
                        return _result;
                    } else {
                        return MfuleV1Card.Stub.getDefaultImpl().readBytes(fileId, buffer);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean close() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _result;
                    // Same fallback test written in negated form: the default implementation is
                    // used only when transact returns false and one is set.
                    if (!this.mRemote.transact(Stub.TRANSACTION_close, _data, _reply, 0) && MfuleV1Card.Stub.getDefaultImpl() != null) {
                        return MfuleV1Card.Stub.getDefaultImpl().close();
                    } else {
                        _reply.readException();
                        _result = _reply.readInt() != 0;
                        return _result;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                byte[] version;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // No arguments beyond the token. createByteArray builds a new array of
                    // whatever length the remote wrote, so the implementation decides the result
                    // size.
                    if (this.mRemote.transact(Stub.TRANSACTION_getVersion, _data, _reply, 0) || MfuleV1Card.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        version = _reply.createByteArray();
                        return version;
                    } else {
                        version = MfuleV1Card.Stub.getDefaultImpl().getVersion();
                        return version;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int readBlock(int fileId, int blockNo, byte[] buffer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(fileId);
                    _data.writeInt(blockNo);
                    if (buffer == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(buffer.length);
                    }

                    if (this.mRemote.transact(Stub.TRANSACTION_readBlock, _data, _reply, 0) || MfuleV1Card.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        _reply.readByteArray(buffer);
                        return _result;
                    } else {
                        return MfuleV1Card.Stub.getDefaultImpl().readBlock(fileId, blockNo, buffer);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean open() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _result;
                    // Same negated fallback test as close; the reply int is decoded as nonzero
                    // means true.
                    if (!this.mRemote.transact(Stub.TRANSACTION_open, _data, _reply, 0) && MfuleV1Card.Stub.getDefaultImpl() != null) {
                        return MfuleV1Card.Stub.getDefaultImpl().open();
                    } else {
                        _reply.readException();
                        _result = _reply.readInt() != 0;
                        return _result;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int readBlockAt(int fileId, byte[] content) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(fileId);
                    if (content == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(content.length);
                    }

                    if (this.mRemote.transact(Stub.TRANSACTION_readBlockAt, data, reply, 0) || MfuleV1Card.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        _result = reply.readInt();
                        reply.readByteArray(content);
                        return _result;
                    } else {
                        return MfuleV1Card.Stub.getDefaultImpl().readBlockAt(fileId, content);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int authenticate(byte[] authenId, byte[] key, byte[] uid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(authenId);
                    _data.writeByteArray(key);
                    if (uid == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(uid.length);
                    }

                    if (this.mRemote.transact(Stub.TRANSACTION_authenticate, _data, _reply, 0) || MfuleV1Card.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        _reply.readByteArray(uid);
                        return _result;
                    } else {
                        return MfuleV1Card.Stub.getDefaultImpl().authenticate(authenId, key, uid);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int exchangeData(byte[] inData, byte[] outData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(inData);
                    if (outData == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(outData.length);
                    }

                    if (this.mRemote.transact(Stub.TRANSACTION_exchangeData, _data, _reply, 0) || MfuleV1Card.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        _reply.readByteArray(outData);
                        return _result;
                    } else {
                        return MfuleV1Card.Stub.getDefaultImpl().exchangeData(inData, outData);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int writeBlock(int fileId, byte[] content, int blockNo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(fileId);
                    _data.writeByteArray(content);
                    _data.writeInt(blockNo);
                    if (this.mRemote.transact(Stub.TRANSACTION_writeBlock, _data, _reply, 0) || MfuleV1Card.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    } else {
                        return MfuleV1Card.Stub.getDefaultImpl().writeBlock(fileId, content, blockNo);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int transceive(byte[] content, byte[] uid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(content);
                    if (uid == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(uid.length);
                    }

                    if (this.mRemote.transact(Stub.TRANSACTION_transceive, _data, _reply, 0) || MfuleV1Card.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        _reply.readByteArray(uid);
                        return _result;
                    } else {
                        return MfuleV1Card.Stub.getDefaultImpl().transceive(content, uid);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int readSignature(int fileId, byte[] uid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(fileId);
                    if (uid == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(uid.length);
                    }

                    if (this.mRemote.transact(Stub.TRANSACTION_readSignature, _data, _reply, 0) || MfuleV1Card.Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        _reply.readByteArray(uid);
                        return _result;
                    } else {
                        return MfuleV1Card.Stub.getDefaultImpl().readSignature(fileId, uid);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int readUid(byte[] uid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (uid == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(uid.length);
                    }

                    if (this.mRemote.transact(Stub.TRANSACTION_readUid, data, reply, 0) || MfuleV1Card.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        _result = reply.readInt();
                        reply.readByteArray(uid);
                        return _result;
                    } else {
                        return MfuleV1Card.Stub.getDefaultImpl().readUid(uid);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int readPage(int pageIndex, byte[] buffer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(pageIndex);
                    if (buffer == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(buffer.length);
                    }

                    if (this.mRemote.transact(Stub.TRANSACTION_readPage, data, reply, 0) || MfuleV1Card.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        _result = reply.readInt();
                        reply.readByteArray(buffer);
                        return _result;
                    } else {
                        return MfuleV1Card.Stub.getDefaultImpl().readPage(pageIndex, buffer);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
