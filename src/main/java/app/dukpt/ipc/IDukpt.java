/*
 * Defines a Binder IPC contract for four operations on keys picked by an integer index: loading a
 * key, encrypting data, reading a key state and reading a KSN. Stub is the receiving side:
 * onTransact matches the transaction code, checks the interface token, reads the arguments and
 * calls the implementing method. Proxy2 is the calling side: it writes the token and arguments
 * into a Parcel, calls transact and reads the reply. asInterface chooses between the local object
 * and a Proxy2, and a default implementation, settable once, answers proxy calls the other side
 * does not handle.
 */
package app.dukpt.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDukpt extends IInterface {

    public int setKey(int index, String KSN, String keyBlock, int keyLen, int mode) throws RemoteException;

    public byte[] encryptData(int index, int algo, int flag, int length, int len2, byte[] input, byte[] output) throws RemoteException;

    public int getKeyState(int index) throws RemoteException;

    public String getKsn(int index) throws RemoteException;

    abstract class Stub extends Binder implements IDukpt {
        /**
         * Written by every proxy call and checked by enforceInterface in onTransact; both
         * processes must use the identical string or the check throws.
         */
        public static final String DESCRIPTOR = "com.morefun.yapi.device.dukpt.IDukpt";
        /**
         * Transaction codes pick the method on the receiving side; onTransact and Proxy2 must use
         * the same numbers, so renumbering breaks calls between processes built with different
         * values.
         */
        public static final int TRANSACTION_encryptData = 2;
        public static final int TRANSACTION_getKeyState = 3;
        public static final int TRANSACTION_getKsn = 4;
        public static final int TRANSACTION_setKey = 1;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object to callers in
            // the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder whose local interface is an IDukpt, as when the
         * service runs in the caller's process, is returned as is and calls skip parceling; any
         * other binder is wrapped in a new Proxy2.
         */
        public static IDukpt asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDukpt) {
                return (IDukpt) iin;
            }
            return new Stub.Proxy2(obj);
        }

        @Override  // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        public static boolean setDefaultImpl(IDukpt iDukpt) {
            // Only the first non-null implementation is stored; later calls and null arguments
            // return false and leave the field unchanged. The field is static on Proxy2, so every
            // proxy shares it.
            if (Stub.Proxy2.sDefaultImpl != null || iDukpt == null) {
                return false;
            }
            Stub.Proxy2.sDefaultImpl = iDukpt;
            return true;
        }

        public static IDukpt getDefaultImpl() {
            return Stub.Proxy2.sDefaultImpl;
        }

        @Override  // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is answered with DESCRIPTOR and no
            // interface-token check.
            if (code != INTERFACE_TRANSACTION) {
                if (code == TRANSACTION_setKey) {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in exactly the order Proxy2.setKey writes them (int, two
                    // strings, two ints); a change to one side's order must be made on the other
                    // too.
                    int _result = setKey(data.readInt(), data.readString(), data.readString(), data.readInt(), data.readInt());
                    // writeNoException goes before the result because the proxy calls
                    // readException before reading the value.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                } else if (code == TRANSACTION_encryptData) {
                    data.enforceInterface(DESCRIPTOR);
                    // Five ints are followed by two byte arrays; createByteArray gives null where
                    // the caller wrote a null array.
                    byte[] _result2 = encryptData(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.createByteArray(), data.createByteArray());
                    reply.writeNoException();
                    reply.writeByteArray(_result2);
                    return true;
                } else if (code == TRANSACTION_getKeyState) {
                    data.enforceInterface(DESCRIPTOR);
                    int _result3 = getKeyState(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result3);
                    return true;
                } else if (code == TRANSACTION_getKsn) {
                    data.enforceInterface(DESCRIPTOR);
                    String _result4 = getKsn(data.readInt());
                    reply.writeNoException();
                    reply.writeString(_result4);
                    return true;
                } else {
                    // Codes outside the four fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        public static class Proxy2 implements IDukpt {
            public static IDukpt sDefaultImpl;
            /**
             * The binder of the receiving process; every call is sent through it and asBinder
             * returns it.
             */
            public IBinder remote;

            public Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public int setKey(int hex_idx, String KSN, String keyBlock, int keyLen, int checkMode) throws RemoteException {
                // Both parcels come from the pool and go back to it in the finally block on every
                // path, including the default-implementation return and a thrown RemoteException.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result = 0;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(hex_idx);
                    _data.writeString(KSN);
                    _data.writeString(keyBlock);
                    _data.writeInt(keyLen);
                    _data.writeInt(checkMode);
                    // transact returns false when the call was not handled on the other side; only
                    // then, and only if a default implementation is set, the call goes to it.
                    // Otherwise readException rethrows any exception the receiver wrote before the
                    // result is read.
                    if (!this.remote.transact(Stub.TRANSACTION_setKey, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().setKey(hex_idx, KSN, keyBlock, keyLen, checkMode);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] encryptData(int workKeyIdx, int encrptType, int dataSrc, int algo, int valueType, byte[] pinblk, byte[] inputValue) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(workKeyIdx);
                    _data.writeInt(encrptType);
                    _data.writeInt(dataSrc);
                    _data.writeInt(algo);
                    _data.writeInt(valueType);
                    _data.writeByteArray(pinblk);
                    _data.writeByteArray(inputValue);
                    if (!this.remote.transact(Stub.TRANSACTION_encryptData, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().encryptData(workKeyIdx, encrptType, dataSrc, algo, valueType, pinblk, inputValue);
                    }
                    _reply.readException();
                    // createByteArray returns null if the receiver wrote a null array.
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getKeyState(int hex_idx) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result = 0;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(hex_idx);
                    if (!this.remote.transact(Stub.TRANSACTION_getKeyState, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getKeyState(hex_idx);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getKsn(int hex_idx) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(hex_idx);
                    if (!this.remote.transact(Stub.TRANSACTION_getKsn, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getKsn(hex_idx);
                    }
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override  // android.os.IInterface
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }

    /**
     * Every method returns 0 or null and keeps no state, and asBinder gives null, so no binder
     * backs it.
     */
    class DefaultDukpt implements IDukpt {
        @Override
        public int setKey(int hex_idx, String KSN, String keyBlock, int keyLen, int checkMode) throws RemoteException {
            return 0;
        }

        @Override
        public byte[] encryptData(int workKeyIdx, int encrptType, int dataSrc, int algo, int valueType, byte[] pinblk, byte[] inputValue) throws RemoteException {
            return null;
        }

        @Override
        public int getKeyState(int hex_idx) throws RemoteException {
            return 0;
        }

        @Override
        public String getKsn(int hex_idx) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
