/*
 * Defines a binder contract for a card handler with thirteen calls: open and close return a
 * boolean, and eleven data calls each take an input byte array plus a caller-allocated output
 * array that the call fills. Stub is the service-side base class; its onTransact reads the
 * transaction code, unpacks the arguments, calls the subclass implementation and writes the result
 * back. Proxy is the client side; it packs the interface token, the input bytes and the output
 * length into a Parcel, sends it with transact and copies the reply into the caller's output
 * array. Both sides must agree on the descriptor and the transaction codes. A static default
 * implementation is called instead when transact returns false and one has been set.
 */
package card.mifare;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each data method uses the same out-parameter convention: only the length of output crosses to
 * the service, and on return the bytes the service wrote are copied into that same array.
 */
public interface MifareHandler extends IInterface {
    void sendResponse(byte[] input, byte[] output) throws RemoteException;

    void sendRequest(byte[] input, byte[] output) throws RemoteException;

    void receiveFrame(byte[] input, byte[] output) throws RemoteException;

    void receiveBlock(byte[] input, byte[] output) throws RemoteException;

    void sendBlock(byte[] input, byte[] output) throws RemoteException;

    void receiveData(byte[] input, byte[] output) throws RemoteException;

    void receiveRequest(byte[] input, byte[] output) throws RemoteException;

    void sendControl(byte[] input, byte[] output) throws RemoteException;

    void sendFrame(byte[] input, byte[] output) throws RemoteException;

    /**
     * Returns the boolean produced by the service; across binder it travels as an int, 1 for true
     * and 0 for false.
     */
    boolean close() throws RemoteException;

    void sendData(byte[] input, byte[] output) throws RemoteException;

    boolean open() throws RemoteException;

    void receiveResponse(byte[] input, byte[] output) throws RemoteException;

    /**
     * A service subclasses Stub and implements the thirteen methods; clients never call these
     * directly but reach them through onTransact.
     */
    public abstract class Stub extends Binder implements MifareHandler {
        /**
         * Written as the first item of every request and checked by enforceInterface, and used as
         * the key for queryLocalInterface, so client and service must use the identical string.
         */
        public static final String DESCRIPTOR = "com.morefun.yapi.card.mifare.M0Ev1Handler";
        /**
         * Each code must match between the Proxy method that sends it and the onTransact case that
         * handles it; renumbering one side routes calls to the wrong method. The values start at
         * 1, which is IBinder.FIRST_CALL_TRANSACTION, so they cannot collide with system codes.
         */
        public static final int TRANSACTION_close = 2;
        public static final int TRANSACTION_open = 1;
        public static final int TRANSACTION_receiveBlock = 6;
        public static final int TRANSACTION_receiveData = 12;
        public static final int TRANSACTION_receiveFrame = 4;
        public static final int TRANSACTION_receiveRequest = 8;
        public static final int TRANSACTION_receiveResponse = 10;
        public static final int TRANSACTION_sendBlock = 5;
        public static final int TRANSACTION_sendControl = 13;
        public static final int TRANSACTION_sendData = 11;
        public static final int TRANSACTION_sendFrame = 3;
        public static final int TRANSACTION_sendRequest = 7;
        public static final int TRANSACTION_sendResponse = 9;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on this binder
            // returns the object itself and asInterface can skip the proxy in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static MifareHandler asInterface(IBinder obj) {
            // A null binder, such as one from a service that has not connected, maps to a null
            // interface rather than a proxy around null.
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // A local hit is returned as is, so in-process calls run directly with no Parcel
                // copying and the caller's output array is written in place; a remote binder gets
                // wrapped in a new Proxy.
                return iin != null && iin instanceof MifareHandler ? ((MifareHandler) iin) : new Proxy(obj);
            }
        }

        // The default implementation can only be set once.
        public static boolean setDefaultImpl(MifareHandler impl) {
            // A null impl is rejected with false, and only the first non-null impl is stored;
            // later calls return false and leave the stored one in place.
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static MifareHandler getDefaultImpl() {
            // May return null; each Proxy method checks for null before delegating to it.
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            // The stub is itself the Binder, so it hands out this rather than a separate object.
            return this;
        }

        /**
         * Returns true when the code was one of this interface's, otherwise whatever
         * Binder.onTransact decides for system or unknown codes.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean handled;
            switch (code) {
                // Answers the framework's descriptor query without enforceInterface, since that
                // request carries no interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    handled = true;
                    break;
                case TRANSACTION_open:
                    // Checks the token the proxy wrote with writeInterfaceToken; a request built
                    // for a different descriptor throws SecurityException here, before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = open();
                    // The no-exception marker goes before the result because Proxy calls
                    // readException before reading the int; the write order must mirror the
                    // proxy's read order.
                    reply.writeNoException();
                    // Booleans are sent as ints; the proxy treats any non-zero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    handled = true;
                    break;
                case TRANSACTION_close:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result1 = close();
                    reply.writeNoException();
                    reply.writeInt(_result1 ? 1 : 0);
                    handled = true;
                    break;
                case TRANSACTION_sendFrame:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the input array first and then the output length, the same order Proxy
                    // writes them; swapping these reads would misparse the request.
                    byte[] _arg0 = data.createByteArray();
                    int _arg01 = data.readInt();
                    // The service gets a fresh zeroed array of the requested size, never the
                    // caller's bytes. Example: a proxy call with a 16-byte output writes 16, so
                    // the implementation receives new byte[16]; a length of 0 gives an empty
                    // array, and only a negative length, written for a null output, gives null.
                    byte[] _arg1 = _arg01 < 0 ? null : new byte[_arg01];
                    // The implementation is expected to fill _arg1 in place; nothing else carries
                    // data back.
                    this.sendFrame(_arg0, _arg1);
                    reply.writeNoException();
                    // The whole buffer is written back, including any bytes the implementation
                    // left at zero.
                    reply.writeByteArray(_arg1);
                    handled = true;
                    break;
                case TRANSACTION_receiveFrame:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg02 = data.createByteArray();
                    int _arg02_length = data.readInt();
                    // Same unpacking as sendFrame, only the transaction code and the method called
                    // differ.
                    byte[] _arg11 = _arg02_length < 0 ? null : new byte[_arg02_length];
                    this.receiveFrame(_arg02, _arg11);
                    reply.writeNoException();
                    reply.writeByteArray(_arg11);
                    handled = true;
                    break;
                case TRANSACTION_sendBlock:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg03 = data.createByteArray();
                    int _arg03_length = data.readInt();
                    // The server-side buffer size comes straight from the int the client sent, so
                    // the client's output length fixes how many bytes can come back.
                    byte[] _arg12 = _arg03_length < 0 ? null : new byte[_arg03_length];
                    this.sendBlock(_arg03, _arg12);
                    reply.writeNoException();
                    reply.writeByteArray(_arg12);
                    handled = true;
                    break;
                case TRANSACTION_receiveBlock:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg04 = data.createByteArray();
                    int _arg04_length = data.readInt();
                    byte[] _arg13 = _arg04_length < 0 ? null : new byte[_arg04_length];
                    // Writes into _arg13, which Proxy then copies into the array its caller
                    // passed.
                    this.receiveBlock(_arg04, _arg13);
                    reply.writeNoException();
                    reply.writeByteArray(_arg13);
                    handled = true;
                    break;
                case TRANSACTION_sendRequest:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg05 = data.createByteArray();
                    int _arg05_length = data.readInt();
                    byte[] _arg14 = _arg05_length < 0 ? null : new byte[_arg05_length];
                    // The input array is the service's own copy from createByteArray; changes made
                    // to it are not returned, only the output array is.
                    this.sendRequest(_arg05, _arg14);
                    reply.writeNoException();
                    reply.writeByteArray(_arg14);
                    handled = true;
                    break;
                case TRANSACTION_receiveRequest:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg06 = data.createByteArray();
                    int _arg06_length = data.readInt();
                    byte[] _arg15 = _arg06_length < 0 ? null : new byte[_arg06_length];
                    // Dispatches to receiveRequest with a zeroed buffer sized by the client.
                    this.receiveRequest(_arg06, _arg15);
                    reply.writeNoException();
                    reply.writeByteArray(_arg15);
                    handled = true;
                    break;
                case TRANSACTION_sendResponse:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg07 = data.createByteArray();
                    int _arg07_length = data.readInt();
                    byte[] _arg16 = _arg07_length < 0 ? null : new byte[_arg07_length];
                    // If the implementation throws, writeNoException and the array write below are
                    // skipped.
                    this.sendResponse(_arg07, _arg16);
                    reply.writeNoException();
                    reply.writeByteArray(_arg16);
                    handled = true;
                    break;
                case TRANSACTION_receiveResponse:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg08 = data.createByteArray();
                    int _arg08_length = data.readInt();
                    byte[] _arg17 = _arg08_length < 0 ? null : new byte[_arg08_length];
                    // Pattern repeated for receiveResponse; the reply layout is the no-exception
                    // marker followed by the output array with its length prefix.
                    this.receiveResponse(_arg08, _arg17);
                    reply.writeNoException();
                    reply.writeByteArray(_arg17);
                    handled = true;
                    break;
                case TRANSACTION_sendData:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg09 = data.createByteArray();
                    int _arg09_length = data.readInt();
                    byte[] _arg18 = _arg09_length < 0 ? null : new byte[_arg09_length];
                    // Handles sendData, code 11.
                    this.sendData(_arg09, _arg18);
                    reply.writeNoException();
                    reply.writeByteArray(_arg18);
                    handled = true;
                    break;
                case TRANSACTION_receiveData:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg010 = data.createByteArray();
                    int _arg010_length = data.readInt();
                    byte[] _arg19 = _arg010_length < 0 ? null : new byte[_arg010_length];
                    // Handles receiveData, code 12.
                    this.receiveData(_arg010, _arg19);
                    reply.writeNoException();
                    reply.writeByteArray(_arg19);
                    handled = true;
                    break;
                case TRANSACTION_sendControl:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] _arg011 = data.createByteArray();
                    int _arg011_length = data.readInt();
                    byte[] _arg110 = _arg011_length < 0 ? null : new byte[_arg011_length];
                    // Handles sendControl, code 13, the highest code in use.
                    this.sendControl(_arg011, _arg110);
                    reply.writeNoException();
                    reply.writeByteArray(_arg110);
                    handled = true;
                    break;
                default:
                    // Codes outside this interface go to Binder.onTransact; for an unrecognised
                    // code it returns false, which makes the client's transact return false.
                    handled = super.onTransact(code, data, reply, flags);
            }

            return handled;
        }

        public static class Proxy implements MifareHandler {
            /**
             * Static, so one fallback is shared by every Proxy in the process; it is set only
             * through Stub.setDefaultImpl.
             */
            public static MifareHandler sDefaultImpl;
            /**
             * The remote binder every call is sent through.
             */
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public void sendResponse(byte[] input, byte[] output) throws RemoteException {
                // Both parcels come from the Parcel pool and are returned by recycle in the
                // finally block, so they are released even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    // The token has to come first because the service's enforceInterface reads it
                    // before anything else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written with its own length prefix; a null input becomes -1 and the
                    // service's createByteArray turns it back into null.
                    _data.writeByteArray(input);
                    // Only the size of output is sent, not its contents; -1 marks a null output so
                    // the service passes null to its implementation.
                    if (output == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(output.length);
                    }

                    // Flags 0 makes this a synchronous two-way call; the thread waits here until
                    // the service has written the reply.
                    boolean _status = this.mRemote.transact(TRANSACTION_sendResponse, _data, _reply, 0);
                    // A false return with a default implementation set hands the original arrays
                    // to that implementation, which fills output directly without any Parcel.
                    if (!_status && MifareHandler.Stub.getDefaultImpl() != null) {
                        MifareHandler.Stub.getDefaultImpl().sendResponse(input, output);
                    } else {
                        // Rethrows an exception the service side recorded in the reply, for
                        // example the SecurityException from a descriptor mismatch, before any
                        // output is touched.
                        _reply.readException();
                        // Copies the returned bytes into the caller's array; Parcel.readByteArray
                        // requires the returned length to equal output.length, which holds because
                        // the service allocated exactly the length sent above. Example: a 16-byte
                        // output goes out as 16 and comes back as 16 bytes.
                        _reply.readByteArray(output);
                    }

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Identical marshalling to sendResponse except for TRANSACTION_sendRequest; sending
             * the wrong code would run a different service method with these bytes.
             */
            public void sendRequest(byte[] input, byte[] output) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(input);
                    if (output == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(output.length);
                    }

                    boolean _status = this.mRemote.transact(TRANSACTION_sendRequest, _data, _reply, 0);
                    if (!_status && MifareHandler.Stub.getDefaultImpl() != null) {
                        MifareHandler.Stub.getDefaultImpl().sendRequest(input, output);
                    } else {
                        _reply.readException();
                        _reply.readByteArray(output);
                    }

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * The caller chooses how many bytes it can get back by the output length; an 8-byte
             * array lets the service return at most 8 bytes.
             */
            public void receiveFrame(byte[] input, byte[] output) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(input);
                    if (output == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(output.length);
                    }

                    boolean _status = this.mRemote.transact(TRANSACTION_receiveFrame, _data, _reply, 0);
                    if (!_status && MifareHandler.Stub.getDefaultImpl() != null) {
                        MifareHandler.Stub.getDefaultImpl().receiveFrame(input, output);
                    } else {
                        // If this throws, the caller's output array is left unchanged, because the
                        // copy on the next line never runs.
                        _reply.readException();
                        _reply.readByteArray(output);
                    }

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Same request layout as the other data calls, with code 6.
             */
            public void receiveBlock(byte[] input, byte[] output) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(input);
                    if (output == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(output.length);
                    }

                    boolean _status = this.mRemote.transact(TRANSACTION_receiveBlock, _data, _reply, 0);
                    if (!_status && MifareHandler.Stub.getDefaultImpl() != null) {
                        MifareHandler.Stub.getDefaultImpl().receiveBlock(input, output);
                    } else {
                        _reply.readException();
                        _reply.readByteArray(output);
                    }

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * The input array is only read here; whatever the service does to its copy does not
             * come back into it.
             */
            public void sendBlock(byte[] input, byte[] output) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(input);
                    if (output == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(output.length);
                    }

                    boolean _status = this.mRemote.transact(TRANSACTION_sendBlock, _data, _reply, 0);
                    if (!_status && MifareHandler.Stub.getDefaultImpl() != null) {
                        MifareHandler.Stub.getDefaultImpl().sendBlock(input, output);
                    } else {
                        _reply.readException();
                        _reply.readByteArray(output);
                    }

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Blocks the calling thread for the full round trip to the service.
             */
            public void receiveData(byte[] input, byte[] output) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(input);
                    if (output == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(output.length);
                    }

                    boolean _status = this.mRemote.transact(TRANSACTION_receiveData, _data, _reply, 0);
                    if (!_status && MifareHandler.Stub.getDefaultImpl() != null) {
                        MifareHandler.Stub.getDefaultImpl().receiveData(input, output);
                    } else {
                        _reply.readException();
                        _reply.readByteArray(output);
                    }

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * When the fallback path runs, the default implementation writes straight into the
             * caller's output array.
             */
            public void receiveRequest(byte[] input, byte[] output) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(input);
                    if (output == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(output.length);
                    }

                    boolean _status = this.mRemote.transact(TRANSACTION_receiveRequest, _data, _reply, 0);
                    if (!_status && MifareHandler.Stub.getDefaultImpl() != null) {
                        MifareHandler.Stub.getDefaultImpl().receiveRequest(input, output);
                    } else {
                        _reply.readException();
                        _reply.readByteArray(output);
                    }

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Uses code 13, which onTransact handles in its last explicit case.
             */
            public void sendControl(byte[] input, byte[] output) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(input);
                    if (output == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(output.length);
                    }

                    boolean _status = this.mRemote.transact(TRANSACTION_sendControl, _data, _reply, 0);
                    if (!_status && MifareHandler.Stub.getDefaultImpl() != null) {
                        MifareHandler.Stub.getDefaultImpl().sendControl(input, output);
                    } else {
                        _reply.readException();
                        _reply.readByteArray(output);
                    }

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Sends code 3, paired with the TRANSACTION_sendFrame case in onTransact.
             */
            public void sendFrame(byte[] input, byte[] output) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(input);
                    if (output == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(output.length);
                    }

                    boolean _status = this.mRemote.transact(TRANSACTION_sendFrame, _data, _reply, 0);
                    if (!_status && MifareHandler.Stub.getDefaultImpl() != null) {
                        MifareHandler.Stub.getDefaultImpl().sendFrame(input, output);
                    } else {
                        _reply.readException();
                        _reply.readByteArray(output);
                    }

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Returns the remote binder rather than this, so the framework's IInterface plumbing
             * sees the real connection.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Answers from the constant without a transaction to the service.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Sends only the interface token; the reply holds the no-exception marker and an int
             * result.
             */
            public boolean close() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    // On the fallback path the result of the default implementation is returned
                    // directly; the finally block still recycles both parcels first.
                    if (!mRemote.transact(TRANSACTION_close, _data, _reply, 0) && MifareHandler.Stub.getDefaultImpl() != null) {
                        _result = MifareHandler.Stub.getDefaultImpl().close();
                        return _result;
                    }

                    _reply.readException();
                    // Decodes the service's 1 or 0; any non-zero int counts as true.
                    _status = _reply.readInt() != 0;
                    _result = _status;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Same layout as the other data calls, with code 11.
             */
            public void sendData(byte[] input, byte[] output) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(input);
                    if (output == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(output.length);
                    }

                    boolean _status = this.mRemote.transact(TRANSACTION_sendData, _data, _reply, 0);
                    if (!_status && MifareHandler.Stub.getDefaultImpl() != null) {
                        MifareHandler.Stub.getDefaultImpl().sendData(input, output);
                    } else {
                        _reply.readException();
                        _reply.readByteArray(output);
                    }

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Mirrors close, with TRANSACTION_open and the same int-to-boolean decoding.
             */
            public boolean open() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status;
                    if (!mRemote.transact(TRANSACTION_open, _data, _reply, 0) && MifareHandler.Stub.getDefaultImpl() != null) {
                        _result = MifareHandler.Stub.getDefaultImpl().open();
                        return _result;
                    }

                    _reply.readException();
                    _status = _reply.readInt() != 0;
                    _result = _status;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Uses code 10; the reply is decoded in the same marker-then-array order as the other
             * data calls.
             */
            public void receiveResponse(byte[] input, byte[] output) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(input);
                    if (output == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(output.length);
                    }

                    boolean _status = this.mRemote.transact(TRANSACTION_receiveResponse, _data, _reply, 0);
                    if (!_status && MifareHandler.Stub.getDefaultImpl() != null) {
                        MifareHandler.Stub.getDefaultImpl().receiveResponse(input, output);
                    } else {
                        _reply.readException();
                        _reply.readByteArray(output);
                    }

                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * A no-op implementation: the data methods leave output untouched, open and close report
     * false, and asBinder returns null, so it has no binder to pass to another process.
     */
    class EmptyHandler implements MifareHandler {
        public void sendResponse(byte[] input, byte[] output) throws RemoteException {
        }

        public void sendRequest(byte[] input, byte[] output) throws RemoteException {
        }

        public void receiveFrame(byte[] input, byte[] output) throws RemoteException {
        }

        public void receiveBlock(byte[] input, byte[] output) throws RemoteException {
        }

        public void sendBlock(byte[] input, byte[] output) throws RemoteException {
        }

        public void receiveData(byte[] input, byte[] output) throws RemoteException {
        }

        public void receiveRequest(byte[] input, byte[] output) throws RemoteException {
        }

        public void sendControl(byte[] input, byte[] output) throws RemoteException {
        }

        public void sendFrame(byte[] input, byte[] output) throws RemoteException {
        }

        public boolean close() throws RemoteException {
            return false;
        }

        public void sendData(byte[] input, byte[] output) throws RemoteException {
        }

        public boolean open() throws RemoteException {
            return false;
        }

        public void receiveResponse(byte[] input, byte[] output) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
