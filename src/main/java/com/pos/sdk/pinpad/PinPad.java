/*
 * Defines a Binder IPC contract for a PIN pad service, with twenty operations such as key checks,
 * MAC and data encryption calls, PIN entry and device control. PinPadProxy runs in the client:
 * each method writes the interface token and its arguments into a Parcel, makes a blocking
 * transact call with a per-method code, and reads back an exception header and then the result.
 * PinPadStub runs in the service: onTransact checks the token, reads the arguments in the same
 * order, calls the abstract method that a subclass implements, and writes the reply in the layout
 * the proxy expects. asInterface decides which side a caller gets, returning the local stub object
 * within the same process or wrapping a foreign binder in a proxy.
 */
package com.pos.sdk.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Both the service-side subclass of PinPadStub and PinPadProxy implement these methods, so callers
 * use one type whether the call stays local or crosses processes.
 */
public interface PinPad extends IInterface {

    /**
     * The class is abstract because it supplies only the marshalling. A concrete subclass must
     * implement every PinPad method, and onTransact calls those methods after it has unpacked each
     * request.
     */
    abstract class PinPadStub extends Binder implements PinPad {
        /**
         * Every proxy call writes this string as its interface token, and each onTransact case
         * except INTERFACE_TRANSACTION checks it with enforceInterface. It is also the key for
         * attachInterface and queryLocalInterface, so client and service must use the same value
         * or calls fail.
         */
        public static final java.lang.String DESCRIPTOR = "com.pos.sdk.pinpad.IPinPad";
        /**
         * The constants are listed by name, not by number. Each code must stay unique, as onTransact
         * and the proxy both dispatch on these names.
         */
        public static final int TRANSACTION_calcMac = 13;
        public static final int TRANSACTION_cancel = 6;
        public static final int TRANSACTION_checkKeyData = 5;
        public static final int TRANSACTION_checkPinBlock = 4;
        public static final int TRANSACTION_encryptBlock = 14;
        public static final int TRANSACTION_encryptData = 19;
        public static final int TRANSACTION_exchangeData = 20;
        public static final int TRANSACTION_getKeyInfo = 17;
        public static final int TRANSACTION_isKeyLoaded = 12;
        public static final int TRANSACTION_processRequest = 8;
        public static final int TRANSACTION_readPinPadInfo = 2;
        /**
         * reset holds 1, the value of IBinder.FIRST_CALL_TRANSACTION. Together the twenty codes
         * cover 1 through 20 with none skipped or repeated.
         */
        public static final int TRANSACTION_reset = 1;
        public static final int TRANSACTION_setBypass = 9;
        public static final int TRANSACTION_setSoundEnabled = 18;
        public static final int TRANSACTION_startPinEntry = 7;
        public static final int TRANSACTION_startPinEntryTimeout = 11;
        public static final int TRANSACTION_verifyCryptogram = 10;
        public static final int TRANSACTION_verifyKcv = 3;
        public static final int TRANSACTION_verifyMacData = 15;
        public static final int TRANSACTION_verifyPinOffset = 16;

        /**
         * Client-side implementation. Every method follows the same sequence: obtain two parcels,
         * write the token and arguments, transact, call readException, read the result, and
         * recycle both parcels in finally.
         */
        public static class PinPadProxy implements PinPad {
            /**
             * The service's binder. Every transact goes through it, and asBinder hands it back so
             * the proxy can be passed on or compared.
             */
            public IBinder remote;

            public PinPadProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            /**
             * Wire layout: token, boolean as int, key index byte, payload array. The reply holds
             * the exception header and one byte array, and the stub's exchangeData case reads the
             * arguments in this same order.
             */
            @Override
            public byte[] exchangeData(boolean encrypt, byte keyIndex, byte[] payload) throws RemoteException {
                // Parcels come from a shared pool. The finally block returns both even when
                // transact or readException throws, so no pooled parcel is left held.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must come first because the stub's enforceInterface reads it
                    // before any argument.
                    _data.writeInterfaceToken(PinPadStub.DESCRIPTOR);
                    // A boolean travels as an int, 1 or 0. The stub treats any non-zero value as
                    // true.
                    _data.writeInt(encrypt ? 1 : 0);
                    _data.writeByte(keyIndex);
                    _data.writeByteArray(payload);
                    // Flags 0 make this a two-way synchronous call, so the thread blocks until the
                    // service's onTransact has written the reply.
                    this.remote.transact(PinPadStub.TRANSACTION_exchangeData, _data, _reply, 0);
                    // This must be read before the result. If the service wrote an exception
                    // instead of writeNoException, the exception is rethrown here and the byte
                    // array is never read.
                    _reply.readException();
                    // A service result of null comes back as null, because writeByteArray encodes
                    // null as length -1 and createByteArray maps that back to null.
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same layout as exchangeData (boolean int, byte, array). Only the transaction code
             * differs, 19 instead of 20, so each code sends the call to a different service
             * method.
             */
            @Override
            public byte[] encryptData(boolean encrypt, byte keyIndex, byte[] payload) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PinPadStub.DESCRIPTOR);
                    _data.writeInt(encrypt ? 1 : 0);
                    _data.writeByte(keyIndex);
                    _data.writeByteArray(payload);
                    this.remote.transact(PinPadStub.TRANSACTION_encryptData, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes two arrays in the order type, then data. The stub's calcMac case reads them
             * in that order, so swapping the writes would swap the arguments on the service side.
             */
            @Override
            public byte[] calcMac(boolean encrypt, byte keyIndex, byte[] type, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PinPadStub.DESCRIPTOR);
                    _data.writeInt(encrypt ? 1 : 0);
                    _data.writeByte(keyIndex);
                    _data.writeByteArray(type);
                    _data.writeByteArray(data);
                    this.remote.transact(PinPadStub.TRANSACTION_calcMac, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * keyType travels as a full 4-byte int, unlike most key parameters here, which are
             * single bytes. The stub reads it with readInt to match.
             */
            @Override
            public boolean checkKeyData(int keyType, byte[] dukpt, byte check) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PinPadStub.DESCRIPTOR);
                    _data.writeInt(keyType);
                    _data.writeByteArray(dukpt);
                    _data.writeByte(check);
                    this.remote.transact(PinPadStub.TRANSACTION_checkKeyData, _data, _reply, 0);
                    _reply.readException();
                    // The service writes 1 for true and 0 for false, and any non-zero int here
                    // gives true. For example, a reply of 1 returns true and a reply of 0 leaves
                    // _result false.
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends only the token, and the reply holds only the exception header. The call still
             * blocks until the service's reset has returned.
             */
            @Override
            public void reset() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PinPadStub.DESCRIPTOR);
                    this.remote.transact(PinPadStub.TRANSACTION_reset, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Three single bytes in the order dukpt, keyIndex, type. The stub reads them back
             * through three readByte calls in the same order.
             */
            @Override
            public byte[] getKeyInfo(byte dukpt, byte keyIndex, byte type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    byte[] info;
                    _data.writeInterfaceToken(PinPadStub.DESCRIPTOR);
                    _data.writeByte(dukpt);
                    _data.writeByte(keyIndex);
                    _data.writeByte(type);
                    this.remote.transact(PinPadStub.TRANSACTION_getKeyInfo, _data, _reply, 0);
                    _reply.readException();
                    info = _reply.createByteArray();
                    return info;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] processRequest(CommandData data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PinPadStub.DESCRIPTOR);
                    // A parcelable argument is preceded by a presence marker: 1 followed by the
                    // object's fields, or only 0 for null. The stub reads the marker first and
                    // builds a CommandData through CREATOR only when it is non-zero.
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(PinPadStub.TRANSACTION_processRequest, _data, _reply, 0);
                    _reply.readException();
                    byte[] dat = _reply.createByteArray();
                    return dat;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends the PinEntryParams behind a presence marker, then the callback's binder. The
             * reply carries only the exception header.
             */
            @Override
            public void startPinEntry(PinEntryParams data, PinPadPinCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PinPadStub.DESCRIPTOR);
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null callback is sent as a null binder rather than failing. Otherwise its
                    // binder goes across so the service can make calls back into this process.
                    IBinder iBinder = callback != null ? callback.asBinder() : null;
                    _data.writeStrongBinder(iBinder);
                    this.remote.transact(PinPadStub.TRANSACTION_startPinEntry, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Returns the remote binder, not the proxy, so the object handed on is the service's
             * own endpoint.
             */
            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Answers locally from the constant without a transaction. A remote
             * INTERFACE_TRANSACTION query would return the same string from the stub.
             */
            public String getInterfaceDescriptor() {
                return PinPadStub.DESCRIPTOR;
            }

            /**
             * Writes the PIN block array followed by one check byte, and the reply is decoded as a
             * non-zero-means-true int.
             */
            @Override
            public boolean checkPinBlock(byte[] data, byte check) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PinPadStub.DESCRIPTOR);
                    _data.writeByteArray(data);
                    _data.writeByte(check);
                    this.remote.transact(PinPadStub.TRANSACTION_checkPinBlock, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Layout is byte, array, byte, byte (keyType, data, keyIndex, check). The stub's
             * verifyKcv case reads with nested calls that depend on this exact order.
             */
            @Override
            public boolean verifyKcv(byte keyType, byte[] data, byte keyIndex, byte check) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PinPadStub.DESCRIPTOR);
                    _data.writeByte(keyType);
                    _data.writeByteArray(data);
                    _data.writeByte(keyIndex);
                    _data.writeByte(check);
                    this.remote.transact(PinPadStub.TRANSACTION_verifyKcv, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sends no arguments and returns the byte array the service wrote, which may be null.
             */
            @Override
            public byte[] readPinPadInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PinPadStub.DESCRIPTOR);
                    this.remote.transact(PinPadStub.TRANSACTION_readPinPadInfo, _data, _reply, 0);
                    _reply.readException();
                    byte[] info = _reply.createByteArray();
                    return info;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * keyIndex byte, then two arrays, data first and dId second. The stub reads the two
             * createByteArray calls in that same order.
             */
            @Override
            public boolean verifyCryptogram(byte keyIndex, byte[] data, byte[] dId) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PinPadStub.DESCRIPTOR);
                    _data.writeByte(keyIndex);
                    _data.writeByteArray(data);
                    _data.writeByteArray(dId);
                    this.remote.transact(PinPadStub.TRANSACTION_verifyCryptogram, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The json flag goes first as an int, followed by the dukpt byte and then two arrays.
             * Although named keyIndex, the last argument is a byte array on the wire.
             */
            @Override
            public byte[] encryptBlock(boolean json, byte dukpt, byte[] data, byte[] keyIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PinPadStub.DESCRIPTOR);
                    _data.writeInt(json ? 1 : 0);
                    _data.writeByte(dukpt);
                    _data.writeByteArray(data);
                    _data.writeByteArray(keyIndex);
                    this.remote.transact(PinPadStub.TRANSACTION_encryptBlock, _data, _reply, 0);
                    _reply.readException();
                    // Assigning the reply to the data parameter only rebinds the local variable.
                    // The caller's array is left unchanged, and the result is a new array or null.
                    data = _reply.createByteArray();
                    return data;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * A single type byte is sent, and the boolean answer comes back as an int.
             */
            @Override
            public boolean isKeyLoaded(byte type) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PinPadStub.DESCRIPTOR);
                    _data.writeByte(type);
                    this.remote.transact(PinPadStub.TRANSACTION_isKeyLoaded, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same layout as startPinEntry with an int appended after the callback binder. The
             * stub reads the binder and then the int, so the two writes must stay in this order.
             */
            @Override
            public void startPinEntryTimeout(PinEntryParams param, PinPadPinCallback callback, int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PinPadStub.DESCRIPTOR);
                    if (param != null) {
                        _data.writeInt(1);
                        param.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    IBinder iBinder = callback != null ? callback.asBinder() : null;
                    _data.writeStrongBinder(iBinder);
                    _data.writeInt(value);
                    this.remote.transact(PinPadStub.TRANSACTION_startPinEntryTimeout, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The boolean argument and the boolean result both travel as ints. The service's
             * return value is read after the exception header.
             */
            @Override
            public boolean setBypass(boolean encrypt) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PinPadStub.DESCRIPTOR);
                    _data.writeInt(encrypt ? 1 : 0);
                    this.remote.transact(PinPadStub.TRANSACTION_setBypass, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Three single bytes (type, keyIndex, check) followed by two arrays (head, data). The
             * stub reads them into five locals in the same sequence.
             */
            @Override
            public boolean verifyMacData(byte type, byte keyIndex, byte check, byte[] head, byte[] data) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PinPadStub.DESCRIPTOR);
                    _data.writeByte(type);
                    _data.writeByte(keyIndex);
                    _data.writeByte(check);
                    _data.writeByteArray(head);
                    _data.writeByteArray(data);
                    this.remote.transact(PinPadStub.TRANSACTION_verifyMacData, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * One int flag is sent and nothing is read after the exception header.
             */
            @Override
            public void setSoundEnabled(boolean sound) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PinPadStub.DESCRIPTOR);
                    _data.writeInt(sound ? 1 : 0);
                    this.remote.transact(PinPadStub.TRANSACTION_setSoundEnabled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Because the call is synchronous, it does not return until the service's cancel has
             * finished. Calling it from the thread that is blocked in another transact on this
             * proxy is not possible.
             */
            @Override
            public void cancel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PinPadStub.DESCRIPTOR);
                    this.remote.transact(PinPadStub.TRANSACTION_cancel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Three bytes, then the pinOffset and type arrays. The stub's verifyPinOffset case
             * reads them in this order.
             */
            @Override
            public boolean verifyPinOffset(byte keyType, byte keyIndex, byte cardNumber, byte[] pinOffset, byte[] type) throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(PinPadStub.DESCRIPTOR);
                    _data.writeByte(keyType);
                    _data.writeByte(keyIndex);
                    _data.writeByte(cardNumber);
                    _data.writeByteArray(pinOffset);
                    _data.writeByteArray(type);
                    this.remote.transact(PinPadStub.TRANSACTION_verifyPinOffset, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _result = true;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * attachInterface registers this object under DESCRIPTOR. A queryLocalInterface call with
         * that descriptor in the same process then returns this object, and asInterface relies on
         * that to skip parceling.
         */
        public PinPadStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. It returns the local PinPad when the binder was created
         * in this process, and otherwise a new PinPadProxy. Each call on a remote binder makes a
         * fresh proxy.
         */
        public static PinPad asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
            // For a binder from another process, queryLocalInterface finds no local object and
            // returns null, so the call is routed through a proxy.
            if (iin == null || !(iin instanceof PinPad)) {
                return new PinPadProxy(iBinder);
            }
            return (PinPad) iin;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flto) throws RemoteException {
            // Declared once for all cases and starts false on every call. Only the setBypass and
            // setSoundEnabled cases set it, from the int they read.
            boolean flag = false;
            switch (code) {
                case TRANSACTION_reset:
                    // enforceInterface consumes the token the proxy wrote first and throws
                    // SecurityException if it differs from DESCRIPTOR. The arguments are read only
                    // after this check.
                    data.enforceInterface(DESCRIPTOR);
                    reset();
                    // The no-exception header must precede any result, because the proxy's
                    // readException reads it before reading the payload.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_readPinPadInfo:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _result = readPinPadInfo();
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                case TRANSACTION_verifyKcv:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result2;

                    // Java evaluates method arguments left to right, so these nested reads consume
                    // the parcel as byte, array, byte, byte. That is the order verifyKcv in the
                    // proxy writes.
                    _result2 = verifyKcv(data.readByte(), data.createByteArray(), data.readByte(),data.readByte());
                    reply.writeNoException();
                    // The boolean result is encoded as 1 or 0, which the proxy decodes as non-zero
                    // for true.
                    if(_result2){
                        reply.writeInt(1);
                    }else{
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_checkPinBlock:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result3;
                    _result3 = checkPinBlock(data.createByteArray(), data.readByte());
                    reply.writeNoException();
                    if(_result3){
                        reply.writeInt(1);
                    }else{
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_checkKeyData:
                    data.enforceInterface(DESCRIPTOR);
                    // Named locals make the read order explicit: an int first, then an array, then
                    // a byte, matching the proxy's checkKeyData.
                    int _arg0 = data.readInt();
                    byte[] _arg1 = data.createByteArray();
                    byte _arg21 = data.readByte();
                    boolean _result4;
                    _result4 = checkKeyData(_arg0, _arg1, _arg21);
                    reply.writeNoException();

                    if(_result4){
                        reply.writeInt(1);
                    }else{
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_cancel:
                    data.enforceInterface(DESCRIPTOR);
                    cancel();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startPinEntry:
                    data.enforceInterface(DESCRIPTOR);
                    PinEntryParams _arg3 = null;
                    // A zero presence marker leaves the argument null. Only a non-zero marker
                    // makes CREATOR read the object's fields.
                    if (data.readInt() != 0) {
                        _arg3 = PinEntryParams.CREATOR.createFromParcel(data);
                    }
                    // The callback binder is read after the params object, matching the proxy's
                    // write order. A null binder written by the proxy comes back as null here.
                    startPinEntry(_arg3, PinPadPinCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_processRequest:
                    data.enforceInterface(DESCRIPTOR);
                    CommandData _arg4 = null;
                    if(data.readInt() != 0){
                        _arg4 = CommandData.CREATOR.createFromParcel(data);
                    }
                    // processRequest receives null when the client sent a zero marker. Its array
                    // result, null included, is written after the exception header.
                    byte[] _result5 = processRequest(_arg4);
                    reply.writeNoException();
                    reply.writeByteArray(_result5);
                    return true;
                case TRANSACTION_setBypass:
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int sets flag to true. For example, the proxy's 1 for true
                    // becomes true, and its 0 leaves flag false.
                    if(data.readInt() != 0){
                        flag = true;
                    }
                    boolean _result6 = setBypass(flag);
                    reply.writeNoException();
                    if(_result6){
                        reply.writeInt(1);
                    }else{
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_verifyCryptogram:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result7;
                    // Reads a byte and then two arrays, evaluated left to right. The first array
                    // becomes data and the second becomes dId.
                    _result7 = verifyCryptogram(data.readByte(), data.createByteArray(), data.createByteArray());
                    reply.writeNoException();
                    if(_result7){
                        reply.writeInt(1);
                    }else{
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_startPinEntryTimeout:
                    data.enforceInterface(DESCRIPTOR);
                    PinEntryParams _arg5 = null;
                    if (data.readInt() != 0) {
                        _arg5 = PinEntryParams.CREATOR.createFromParcel(data);
                    }
                    // Left-to-right evaluation reads the callback binder before the trailing int,
                    // matching the proxy. Swapping the writes on either side would misread both.
                    startPinEntryTimeout(_arg5, PinPadPinCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_isKeyLoaded:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result8;
                    _result8 = isKeyLoaded(data.readByte());
                    reply.writeNoException();
                    if(_result8){
                        reply.writeInt(1);
                    }else{
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_calcMac /*13*/:
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean is decoded inline as non-zero-means-true. The key index byte and
                    // the two arrays then follow in write order.
                    byte[] _result9 = calcMac(data.readInt() != 0, data.readByte(), data.createByteArray(), data.createByteArray());
                    reply.writeNoException();
                    reply.writeByteArray(_result9);
                    return true;
                case TRANSACTION_encryptBlock /*14*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Same decoding pattern as calcMac. The first array maps to data and the
                    // second to the parameter named keyIndex.
                    byte[] _result10 = encryptBlock(data.readInt() != 0, data.readByte(), data.createByteArray(), data.createByteArray());
                    reply.writeNoException();
                    reply.writeByteArray(_result10);
                    return true;
                case TRANSACTION_verifyMacData /*15*/:
                    data.enforceInterface(DESCRIPTOR);
                    // The three single bytes are read before the two arrays because the proxy's
                    // verifyMacData writes them first.
                    byte _arg02 = data.readByte();
                    byte _arg12 = data.readByte();
                    byte _arg22 = data.readByte();
                    byte[] _arg32 = data.createByteArray();
                    byte[] _arg42 = data.createByteArray();
                    boolean _result11;
                    _result11 = verifyMacData(_arg02, _arg12, _arg22, _arg32, _arg42);
                    reply.writeNoException();
                    if(_result11){
                        reply.writeInt(1);
                    }else{
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_verifyPinOffset /*16*/:
                    data.enforceInterface(DESCRIPTOR);
                    byte _arg03 = data.readByte();
                    byte _arg13 = data.readByte();
                    byte _arg23 = data.readByte();
                    byte[] _arg33 = data.createByteArray();
                    byte[] _arg43 = data.createByteArray();
                    boolean _result12;
                    _result12 = verifyPinOffset(_arg03, _arg13, _arg23, _arg33, _arg43);
                    reply.writeNoException();
                    if(_result12){
                        reply.writeInt(1);
                    }else{
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getKeyInfo /*17*/:
                    data.enforceInterface(DESCRIPTOR);
                    // The three bytes are read left to right as dukpt, keyIndex, then type.
                    byte[] _result13 = getKeyInfo(data.readByte(), data.readByte(), data.readByte());
                    reply.writeNoException();
                    reply.writeByteArray(_result13);
                    return true;
                case TRANSACTION_setSoundEnabled /*18*/:
                    data.enforceInterface(DESCRIPTOR);
                    // Reuses the shared flag, which is still false on this call because only the
                    // matching case can change it.
                    if(data.readInt() != 0){
                        flag = true;
                    }
                    setSoundEnabled(flag);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_encryptData /*19*/:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg04;
                    // The boolean is expanded explicitly from the int. It decodes exactly as the
                    // inline != 0 form in the other cases.
                    if(data.readInt() !=0){
                        _arg04 = true;
                    }else{
                        _arg04 = false;
                    }
                    byte _arg14 = data.readByte();
                    byte[] _arg24 = data.createByteArray();
                    byte[] _result14;
                    _result14 = encryptData(_arg04, _arg14, _arg24);
                    reply.writeNoException();
                    reply.writeByteArray(_result14);
                    return true;
                case TRANSACTION_exchangeData /*20*/:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg05;
                    // Same decoding as the encryptData case. Only the called method differs.
                    if(data.readInt() !=0){
                        _arg05 = true;
                    }else{
                        _arg05 = false;
                    }
                    byte _arg15 = data.readByte();
                    byte[] _arg25 = data.createByteArray();
                    byte[] _result15;
                    _result15 = exchangeData(_arg05, _arg15, _arg25);
                    reply.writeNoException();
                    reply.writeByteArray(_result15);
                    return true;
                // INTERFACE_TRANSACTION is the code the platform uses to ask a
                // binder for its descriptor. It is answered without enforceInterface because that
                // request carries no interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Any code not listed, including platform codes, goes to Binder.onTransact, which
                // handles the ones it knows and returns false for the rest.
                default:
                    return super.onTransact(code, data, reply, flto);
            }
        }
    }

    /**
     * When called through PinPadProxy, each of these methods can throw RemoteException if the
     * transaction fails, for example when the service process has died. A RemoteException is also
     * how an exception written by the service reaches the caller.
     */
    byte[] calcMac(boolean encrypt, byte keyIndex, byte[] type, byte[] data) throws RemoteException;

    void cancel() throws RemoteException;

    boolean checkKeyData(int keyType, byte[] dukpt, byte check) throws RemoteException;

    boolean checkPinBlock(byte[] data, byte check) throws RemoteException;

    byte[] encryptBlock(boolean json, byte dukpt, byte[] data, byte[] keyIndex) throws RemoteException;

    byte[] encryptData(boolean encrypt, byte keyIndex, byte[] payload) throws RemoteException;

    byte[] exchangeData(boolean encrypt, byte keyIndex, byte[] payload) throws RemoteException;

    byte[] getKeyInfo(byte dukpt, byte keyIndex, byte type) throws RemoteException;

    boolean isKeyLoaded(byte type) throws RemoteException;

    byte[] processRequest(CommandData commandData) throws RemoteException;

    byte[] readPinPadInfo() throws RemoteException;

    void reset() throws RemoteException;

    boolean setBypass(boolean encrypt) throws RemoteException;

    void setSoundEnabled(boolean sound) throws RemoteException;

    /**
     * The reply to this call carries nothing but the exception header. The callback binder is the
     * only object this call gives the service for reaching back into the caller.
     */
    void startPinEntry(PinEntryParams pinEntryParams, PinPadPinCallback pinPadPinCallback) throws RemoteException;

    /**
     * The int is sent after the callback on the wire. The stub decodes the three arguments in the
     * order of this signature.
     */
    void startPinEntryTimeout(PinEntryParams pinEntryParams, PinPadPinCallback pinPadPinCallback, int value) throws RemoteException;

    boolean verifyCryptogram(byte keyIndex, byte[] data, byte[] dId) throws RemoteException;

    boolean verifyKcv(byte keyType, byte[] data, byte keyIndex, byte check) throws RemoteException;

    boolean verifyMacData(byte type, byte keyIndex, byte check, byte[] head, byte[] data) throws RemoteException;

    boolean verifyPinOffset(byte keyType, byte keyIndex, byte cardNumber, byte[] pinOffset, byte[] type) throws RemoteException;
}
