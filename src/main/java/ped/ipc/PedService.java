/*
 * Defines a Binder interface for a key-handling service (key loading, checking, PIN encryption,
 * ciphering and MAC work) and the code that carries its calls between processes. The caller side
 * uses PedProxy, which writes the interface token and each argument into a Parcel in a fixed order
 * and sends it with a numeric transaction code. The service side extends PedStub, whose onTransact
 * reads the arguments back in that same order, calls the abstract method and writes the reply.
 * Both sides must agree on the descriptor, the codes and the argument order. A process-wide
 * fallback, set once through setDefaultImpl, takes over a call when transact returns false.
 */
package ped.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import app.felica.ParcelWriter;

/**
 * Each method except asBinder is declared to throw RemoteException, because a proxy call can fail
 * in the Binder transport; PedDefaultImpl returns fixed values and does no work.
 */
public interface PedService extends IInterface {

    boolean format() throws RemoteException;

    int writeKey(int pKeySys, int pKeyIndex, byte[] pKeyValue, byte[] kcv) throws RemoteException;

    byte[] getKeyInfo(int keyType) throws RemoteException;

    int checkKey(int keyType, int pKeyIndex) throws RemoteException;

    boolean isKeyPresent(int keySys, int keyIndex) throws RemoteException;

    int encryptPin(int pinMode, int keyIndex, byte[] pin, byte[] pan) throws RemoteException;

    boolean loadKey(int bMk, byte[] data) throws RemoteException;

    boolean setKey(int mode, byte[] data) throws RemoteException;

    /**
     * On the wire, dec is sent as input like tlv, and the reply carries only the int result.
     */
    int decrypt(int mode, byte[] tlv, byte[] dec) throws RemoteException;

    /**
     * On the wire, enc is sent as input like tlv, and the reply carries only the int result.
     */
    int encrypt(int mode, byte[] tlv, byte[] enc) throws RemoteException;

    int verifyMac(int mode, int keySys, int keyIndex, byte[] algID, byte[] IV) throws RemoteException;

    /**
     * Only mac's length goes to the service, and the service's output is copied back into mac. The
     * caller's array length therefore fixes the size of the output the service is given.
     */
    int calcMac(int mode, int keySys, int keyIndex, int dataType, byte[] in, byte[] algID, byte[] mac) throws RemoteException;

    /**
     * out works like calcMac's mac: its length is sent, and the reply bytes are copied back into
     * the same array.
     */
    int processCipher(int keySys, int keyIndex, int dataType, byte[] in, byte[] algID, byte[] out) throws RemoteException;

    byte[] readData(int dataType, int index) throws RemoteException;

    byte[] getPublicKey(int keyIndex) throws RemoteException;

    /**
     * Service-side base class. A concrete service extends it, implements the PedService methods,
     * and returns the stub as its IBinder so onTransact can decode incoming calls.
     */
    abstract class PedStub extends Binder implements ped.ipc.PedService {

        /**
         * Both ends check this token: the proxy writes it first in every request, and the stub
         * calls enforceInterface against it. The two values must be identical, or every call is
         * rejected.
         */
        public static final String DESCRIPTOR = "com.morefun.yapi.device.ped.IPed";

        /**
         * The codes are offsets from FIRST_CALL_TRANSACTION and must match what clients were built
         * with. Renumbering one makes an existing client hit a different method or an unknown
         * code.
         */
        public static final int TRANSACTION_isKeyPresent = IBinder.FIRST_CALL_TRANSACTION + 0;
        public static final int TRANSACTION_encrypt = IBinder.FIRST_CALL_TRANSACTION + 1;
        public static final int TRANSACTION_encryptPin = IBinder.FIRST_CALL_TRANSACTION + 2;
        public static final int TRANSACTION_decrypt = IBinder.FIRST_CALL_TRANSACTION + 3;
        public static final int TRANSACTION_verifyMac = IBinder.FIRST_CALL_TRANSACTION + 4;
        public static final int TRANSACTION_processCipher = IBinder.FIRST_CALL_TRANSACTION + 5;
        public static final int TRANSACTION_readData = IBinder.FIRST_CALL_TRANSACTION + 6;

        /**
         * This is the transaction code for format(), value FIRST_CALL_TRANSACTION + 7. It is used
         * as a code like the TRANSACTION_ constants, although it lacks their prefix.
         */
        public static final int format = IBinder.FIRST_CALL_TRANSACTION + 7;
        public static final int TRANSACTION_calcMac = IBinder.FIRST_CALL_TRANSACTION + 8;
        public static final int TRANSACTION_setKey = IBinder.FIRST_CALL_TRANSACTION + 9;
        public static final int TRANSACTION_loadKey = IBinder.FIRST_CALL_TRANSACTION + 10;
        public static final int TRANSACTION_getPublicKey = IBinder.FIRST_CALL_TRANSACTION + 11;
        public static final int TRANSACTION_getKeyInfo = IBinder.FIRST_CALL_TRANSACTION + 12;
        public static final int TRANSACTION_writeKey = IBinder.FIRST_CALL_TRANSACTION + 13;
        public static final int TRANSACTION_checkKey = IBinder.FIRST_CALL_TRANSACTION + 14;

        /**
         * Construct the stub at attach it to the interface.
         */
        public PedStub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface can
            // return it directly when caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IPed interface,
         * generating a proxy if needed.
         */
        public static PedService asInterface(IBinder obj) {
            // A null binder, for example from a service that did not connect, gives a null
            // interface rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // When the binder is a local stub, the cast object is returned and calls become plain
            // Java calls without any Parcel. Only a remote binder gets a PedProxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof PedService))) {
                return ((PedService) iin);
            }
            return new PedProxy(obj);
        }

        /**
         * Sets the implementation used when a remote call cannot be delivered;
         * only the first non-null one is taken.
         */
        public static boolean setDefaultImpl(PedService impl) {
            // The first non-null implementation wins; later calls return false and leave it
            // unchanged. The field is static, so every PedProxy in the process shares it.
            if (PedProxy.sDefaultImpl == null && impl != null) {
                PedProxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * This may return null, in which case the proxies do not fall back when transact returns
         * false.
         */
        public static PedService getDefaultImpl() {
            return PedProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Lets the framework ask which interface this binder implements; the answer is the
                // descriptor string.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Each case below follows the same steps: check the token, read arguments in the
                // proxy's write order, call the implementation, write a no-exception header, then
                // write the result.
                case TRANSACTION_isKeyPresent: {
                    // If the request's interface token does not equal DESCRIPTOR, this throws
                    // SecurityException before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    // These reads must follow the order the proxy wrote, here keySys then
                    // keyIndex. Swapping them silently passes each value into the other parameter.
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    boolean _result = isKeyPresent(_arg0, _arg1);
                    reply.writeNoException();
                    // A boolean travels as an int: 1 for true and 0 for false. The proxy treats
                    // any nonzero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_encrypt: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    byte[] _arg1;
                    // createByteArray returns null when the proxy wrote a null array, so
                    // implementations can receive null for tlv or enc.
                    _arg1 = data.createByteArray();
                    byte[] _arg2;
                    _arg2 = data.createByteArray();
                    // Only the int result is sent back. Changes the implementation makes to the
                    // received enc array stay in this process.
                    int _result = encrypt(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_encryptPin: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    byte[] _arg2;
                    _arg2 = data.createByteArray();
                    byte[] _arg3;
                    _arg3 = data.createByteArray();
                    // The result is whatever int encryptPin returns. The reply carries no byte
                    // array, so any encrypted output must travel through that int.
                    int _result = encryptPin(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_decrypt: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    byte[] _arg1;
                    _arg1 = data.createByteArray();
                    byte[] _arg2;
                    _arg2 = data.createByteArray();
                    int _result = decrypt(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_verifyMac: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    byte[] _arg3;
                    _arg3 = data.createByteArray();
                    byte[] _arg4;
                    _arg4 = data.createByteArray();
                    // Arguments go in by position. The proxy's hashId, in and mac land in mode,
                    // algID and IV here.
                    int _result = verifyMac(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_processCipher: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    byte[] _arg3;
                    _arg3 = data.createByteArray();
                    byte[] _arg4;
                    _arg4 = data.createByteArray();
                    int _arg5;
                    // This final int is not data but the caller's output-buffer length, or -1 when
                    // the caller passed null.
                    _arg5 = data.readInt();
                    // a negative length means the caller sent no output buffer
                    byte[] _out5 = null;
                    // For example, a caller with a 16-byte out sends 16, so a zeroed 16-byte array
                    // is made for the implementation to fill. With -1, the implementation receives
                    // null.
                    if (_arg5 >= 0) {
                        _out5 = new byte[_arg5];
                    }

                    int _result = processCipher(_arg0, _arg1, _arg2, _arg3, _arg4, _out5);
                    // Writing the reply is left to ParcelWriter. The proxy reads it as an
                    // exception header, then an int, then a byte array copied into the caller's
                    // out, so the helper must produce that layout.
                    ParcelWriter.writeResult(reply, _result, _out5);
                    return true;
                }
                case TRANSACTION_readData: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    // A null result is valid here: writeByteArray encodes it as length -1, and the
                    // proxy's createByteArray turns that back into null.
                    byte[] _resul = readData(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeByteArray(_resul);
                    return true;
                }
                // This case has no arguments, so only the interface token is checked before format
                // runs.
                case format: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = format();
                    reply.writeNoException();
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_calcMac: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    int _arg2;
                    _arg2 = data.readInt();
                    int _arg3;
                    _arg3 = data.readInt();
                    byte[] _arg4;
                    _arg4 = data.createByteArray();
                    byte[] _arg5;
                    _arg5 = data.createByteArray();
                    int _arg6;
                    // As in processCipher, this trailing int is the caller's mac length, and a
                    // negative value means no output buffer.
                    _arg6 = data.readInt();
                    byte[] _out;
                    _out = null;
                    if (_arg6 >= 0) {
                        _out = new byte[_arg6];
                    }

                    int _result = calcMac(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _out);
                    // The reply layout must match what the proxy's calcMac reads: exception
                    // header, int result, then the mac bytes.
                    ParcelWriter.writeResult(reply, _result, _out);
                    return true;
                }
                case TRANSACTION_setKey: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    byte[] _arg1;
                    _arg1 = data.createByteArray();
                    boolean _result = setKey(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_loadKey: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    byte[] _arg1;
                    _arg1 = data.createByteArray();

                    // The boolean from loadKey becomes 1 or 0 in the reply, like setKey above.
                    boolean _result = loadKey(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt((_result ? 1 : 0));
                    return true;
                }
                case TRANSACTION_getPublicKey: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    // The returned bytes, or null, are sent whole; the proxy rebuilds a new array
                    // from them.
                    byte[] _resul = getPublicKey(_arg0);
                    reply.writeNoException();
                    reply.writeByteArray(_resul);
                    return true;
                }
                case TRANSACTION_getKeyInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    byte[] _resul = getKeyInfo(_arg0);
                    reply.writeNoException();
                    reply.writeByteArray(_resul);
                    return true;
                }
                case TRANSACTION_writeKey: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    byte[] _arg2;
                    _arg2 = data.createByteArray();
                    byte[] _arg3;
                    _arg3 = data.createByteArray();
                    // kcv is received as input only. The reply holds just writeKey's int result.
                    int _result = writeKey(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_checkKey: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    int _arg1 = data.readInt();
                    int _result = checkKey(_arg0, _arg1);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling, which covers framework
            // codes such as dump and returns false for anything else.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Caller-side implementation for a remote service. Each method obtains a request and reply
         * Parcel, writes the token and arguments, transacts, then reads the reply. Both Parcels
         * are recycled on every path.
         */
        public static class PedProxy implements ped.ipc.PedService {
            /**
             * This is the remote service's binder that every call is sent through. asBinder
             * returns it, so the proxy can be re-wrapped or passed on.
             */
            public IBinder mRemote;

            /**
             * This field is shared by all proxies and set through PedStub.setDefaultImpl. It is
             * used only when transact returns false.
             */
            public static PedService sDefaultImpl;

            public PedProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean isKeyPresent(int keySys, int keyIndex) throws RemoteException {
                // Parcels come from a pool and must be recycled; the finally block below does that
                // even on exceptions or the fallback return.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    // The token must come first, because the stub's enforceInterface reads it
                    // before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(keySys);
                    data.writeInt(keyIndex);
                    // transact is synchronous (flags 0), so the reply is filled on return. When it
                    // returns false and a fallback is set, the call is redone locally and the
                    // reply is ignored.
                    if (!mRemote.transact(PedStub.TRANSACTION_isKeyPresent, data, reply, 0) && PedStub.getDefaultImpl() != null) {
                        return PedStub.getDefaultImpl().isKeyPresent(keySys, keyIndex);
                    }
                    // If the service wrote an exception instead of no-exception, this rethrows it
                    // here in the caller.
                    reply.readException();
                    _result = reply.readInt() != 0;
                } finally {
                    // This runs on every path, including the early fallback return, so neither
                    // Parcel is leaked back to the pool in use.
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int encrypt(int mode, byte[] tlv, byte[] enc) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(mode);
                    data.writeByteArray(tlv);
                    // enc's contents are sent to the service. Nothing is read back into it, since
                    // the reply holds only the int.
                    data.writeByteArray(enc);
                    if (!mRemote.transact(PedStub.TRANSACTION_encrypt, data, reply, 0) && PedStub.getDefaultImpl() != null) {
                        return PedStub.getDefaultImpl().encrypt(mode, tlv, enc);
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
            public int encryptPin(int pinMode, int keyIndex, byte[] pin, byte[] pan) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(pinMode);
                    data.writeInt(keyIndex);
                    data.writeByteArray(pin);
                    data.writeByteArray(pan);
                    if (!mRemote.transact(PedStub.TRANSACTION_encryptPin, data, reply, 0) && PedStub.getDefaultImpl() != null) {
                        return PedStub.getDefaultImpl().encryptPin(pinMode, keyIndex, pin, pan);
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
            public int decrypt(int mode, byte[] tlv, byte[] dec) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(mode);
                    data.writeByteArray(tlv);
                    data.writeByteArray(dec);
                    if (!mRemote.transact(PedStub.TRANSACTION_decrypt, data, reply, 0) && PedStub.getDefaultImpl() != null) {
                        return PedStub.getDefaultImpl().decrypt(mode, tlv, dec);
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
            public int verifyMac(int hashId, int keySys, int keyIndex, byte[] in, byte[] mac) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(hashId);
                    data.writeInt(keySys);
                    data.writeInt(keyIndex);
                    data.writeByteArray(in);
                    data.writeByteArray(mac);
                    if (!mRemote.transact(PedStub.TRANSACTION_verifyMac, data, reply, 0) && PedStub.getDefaultImpl() != null) {
                        return PedStub.getDefaultImpl().verifyMac(hashId, keySys, keyIndex, in, mac);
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
            public int calcMac(int hashId, int keySys, int keyIndex, int dataType, byte[] in, byte[] algId, byte[] mac) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(hashId);
                    data.writeInt(keySys);
                    data.writeInt(keyIndex);
                    data.writeInt(dataType);
                    data.writeByteArray(in);
                    data.writeByteArray(algId);
                    // only the output buffer's length is sent, -1 for none
                    if (mac == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(mac.length);
                    }

                    // The fallback gets the caller's own mac array, so a local implementation can
                    // fill it directly.
                    if (!mRemote.transact(PedStub.TRANSACTION_calcMac, data, reply, 0) && PedStub.getDefaultImpl() != null) {
                        return PedStub.getDefaultImpl().calcMac(hashId, keySys, keyIndex, dataType, in, algId, mac);
                    }
                    reply.readException();
                    _result = reply.readInt();
                    // Parcel.readByteArray copies into mac in place and requires the reply's array
                    // length to equal mac.length. The buffer size the caller chose must therefore
                    // match what the service writes.
                    reply.readByteArray(mac);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int processCipher(int keySys, int keyIndex, int dataType, byte[] in, byte[] algId, byte[] out) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(keySys);
                    data.writeInt(keyIndex);
                    data.writeInt(dataType);
                    data.writeByteArray(in);
                    data.writeByteArray(algId);
                    // only the output buffer's length is sent, -1 for none
                    if (out == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(out.length);
                    }

                    if (!mRemote.transact(PedStub.TRANSACTION_processCipher, data, reply, 0) && PedStub.getDefaultImpl() != null) {
                        return PedStub.getDefaultImpl().processCipher(keySys, keyIndex, dataType, in, algId, out);
                    }
                    reply.readException();
                    _result = reply.readInt();
                    // This copies the service's output into the caller's out array. It relies on
                    // the reply array being exactly out.length long.
                    reply.readByteArray(out);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] readData(int keyType, int keyIndex) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                byte[] _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(keyType);
                    data.writeInt(keyIndex);
                    if (!mRemote.transact(PedStub.TRANSACTION_readData, data, reply, 0) && PedStub.getDefaultImpl() != null) {
                        return PedStub.getDefaultImpl().readData(keyType, keyIndex);
                    }
                    reply.readException();
                    // createByteArray gives a fresh array, or null if the service returned null.
                    _result = reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean format() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // format uses the unprefixed code constant. The request carries only the
                    // interface token.
                    if (!mRemote.transact(PedStub.format, data, reply, 0) && PedStub.getDefaultImpl() != null) {
                        return PedStub.getDefaultImpl().format();
                    }
                    reply.readException();
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean setKey(int bMk, byte[] data2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(bMk);
                    data.writeByteArray(data2);
                    if (!mRemote.transact(PedStub.TRANSACTION_setKey, data, reply, 0) && PedStub.getDefaultImpl() != null) {
                        return PedStub.getDefaultImpl().setKey(bMk, data2);
                    }
                    reply.readException();
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public boolean loadKey(int bMk, byte[] data2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(bMk);

                    data.writeByteArray(data2);
                    if (!mRemote.transact(PedStub.TRANSACTION_loadKey, data, reply, 0) && PedStub.getDefaultImpl() != null) {
                        return PedStub.getDefaultImpl().loadKey(bMk, data2);
                    }
                    reply.readException();
                    _result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] getPublicKey(int keyIndex) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                byte[] _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(keyIndex);
                    if (!mRemote.transact(PedStub.TRANSACTION_getPublicKey, data, reply, 0) && PedStub.getDefaultImpl() != null) {
                        return PedStub.getDefaultImpl().getPublicKey(keyIndex);
                    }
                    reply.readException();
                    _result = reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] getKeyInfo(int keyType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                byte[] _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(keyType);
                    if (!mRemote.transact(PedStub.TRANSACTION_getKeyInfo, data, reply, 0) && PedStub.getDefaultImpl() != null) {
                        return PedStub.getDefaultImpl().getKeyInfo(keyType);
                    }
                    reply.readException();
                    _result = reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int writeKey(int keySys, int keyType, byte[] kek, byte[] key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(keySys);
                    data.writeInt(keyType);
                    data.writeByteArray(kek);
                    data.writeByteArray(key);
                    if (!mRemote.transact(PedStub.TRANSACTION_writeKey, data, reply, 0) && PedStub.getDefaultImpl() != null) {
                        return PedStub.getDefaultImpl().writeKey(keySys, keyType, kek, key);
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
            public int checkKey(int keySys, int keyIndex) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(keySys);
                    data.writeInt(keyIndex);
                    if (!mRemote.transact(PedStub.TRANSACTION_checkKey, data, reply, 0) && PedStub.getDefaultImpl() != null) {
                        return PedStub.getDefaultImpl().checkKey(keySys, keyIndex);
                    }
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }


        }
    }

    /**
     * This no-op implementation returns 0, false or null from every method without doing anything.
     * An instance can be passed to setDefaultImpl as the fallback.
     */
    class PedDefaultImpl implements ped.ipc.PedService {
        @Override
        public IBinder asBinder() {
            // This returns null because no binder backs this object, so it cannot be sent to
            // another process.
            return null;
        }

        @Override
        public boolean isKeyPresent(int keySys, int keyIndex) throws RemoteException {
            // A fallback call always reports the key as not present.
            return false;
        }

        @Override
        public int encrypt(int mode, byte[] tlv, byte[] enc) throws RemoteException {
            // The int-returning methods all give 0, so a caller cannot tell a fallback result from
            // a service that returned 0.
            return 0;
        }

        @Override
        public int encryptPin(int pinMode, int keyIndex, byte[] pin, byte[] pan) throws RemoteException {
            return 0;
        }

        @Override
        public int decrypt(int mode, byte[] data2, byte[] dec) throws RemoteException {
            return 0;
        }

        @Override
        public int verifyMac(int hashId, int keySys, int keyIndex, byte[] in, byte[] mac) throws RemoteException {
            return 0;
        }

        @Override
        public int calcMac(int hashId, int keySys, int keyIndex, int dataType, byte[] in, byte[] algId, byte[] mac) throws RemoteException {
            return 0;
        }

        @Override
        public int processCipher(int keySys, int keyIndex, int dataType, byte[] in, byte[] algId, byte[] out) throws RemoteException {
            return 0;
        }

        @Override
        public byte[] readData(int keyType, int keyIndex) throws RemoteException {
            // The byte[]-returning methods give null here, so callers must handle null just as
            // they would from the remote service.
            return null;
        }

        @Override
        public boolean format() throws RemoteException {
            return false;
        }

        @Override
        public boolean setKey(int bMk, byte[] data) throws RemoteException {
            return false;
        }

        @Override
        public boolean loadKey(int bMk, byte[] data) throws RemoteException {
            return false;
        }

        @Override
        public byte[] getPublicKey(int keyIndex) throws RemoteException {
            return null;
        }

        @Override
        public byte[] getKeyInfo(int keyType) throws RemoteException {
            return null;
        }

        @Override
        public int writeKey(int keySys, int keyType, byte[] kek, byte[] key) throws RemoteException {
            return 0;
        }

        @Override
        public int checkKey(int keySys, int keyIndex) throws RemoteException {
            return 0;
        }

    }

}
