/*
 * Defines a binder interface to a card service with seven calls, plus the plumbing for both ends
 * of the call. Stub decodes each incoming transaction and dispatches it to a local implementation.
 * Proxy2 packs each call into a Parcel and sends it through a remote IBinder. Parcels carry no
 * field names, so both ends must agree on the codes and on the exact order of every read and
 * write. When transact returns false, Proxy2 falls back to one process-wide implementation
 * registered through setDefaultImpl.
 */
package app.felica;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IFelica extends IInterface {

    /**
     * Server end: a local subclass supplies the seven methods, and because the constructor
     * attaches it under DESCRIPTOR, asInterface in the same process returns it directly instead of
     * a proxy.
     */
    abstract class Stub extends Binder implements IFelica {
        /**
         * Every proxy call writes this token first and every stub case checks it with
         * enforceInterface, so both ends must use the identical string or the call is rejected.
         */
        public static final String DESCRIPTOR = "com.morefun.yapi.card.felica.IFelica";
        /**
         * The proxy sends these codes and onTransact switches on them, so renumbering one breaks
         * peers built against the current numbers.
         */
        public static final int TRANSACTION_configure = 6;
        public static final int TRANSACTION_isCardPresent = 1;
        public static final int TRANSACTION_isOpen = 2;
        public static final int TRANSACTION_queryState = 7;
        public static final int TRANSACTION_readCard = 4;
        public static final int TRANSACTION_sendCommand = 3;
        public static final int TRANSACTION_transceive = 5;

        /**
         * Registers the fallback that Proxy2 uses when transact returns false; it succeeds only
         * once and ignores null, so a later call returns false and keeps the first implementation.
         */
        public static boolean setDefaultImpl(IFelica dumpDefault) {
            if (Proxy2.sDefaultImpl != null || dumpDefault == null) {
                return false;
            }
            Proxy2.sDefaultImpl = dumpDefault;
            return true;
        }

        /**
         * Null until setDefaultImpl has succeeded.
         */
        public static IFelica getDefaultImpl() {
            return Proxy2.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Attaching the descriptor here is what lets queryLocalInterface find this object later.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out; a local object registered under DESCRIPTOR that implements
         * IFelica is returned as is, skipping marshalling, and any other binder is wrapped in a
         * new Proxy2.
         */
        public static IFelica asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IFelica)) {
                return new Proxy2(obj);
            }
            return (IFelica) iin;
        }

        /**
         * Reads each call's arguments in the order Proxy2 wrote them, calls the implementation,
         * and writes writeNoException before the result so the proxy's readException finds a clean
         * header. Unknown codes go to Binder.onTransact, and when that returns false the proxy's
         * fallback is triggered.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int openFlag;
            // For INTERFACE_TRANSACTION the stub replies with DESCRIPTOR alone.
            if (code != INTERFACE_TRANSACTION) {
                int result;
                byte[] resp;
                switch (code) {
                    case TRANSACTION_configure /*6*/:
                        data.enforceInterface(DESCRIPTOR);
                        // The five ints are read in the order index, tlen, timeout, field, apdu;
                        // Java evaluates arguments left to right, which keeps this matched to the
                        // order Proxy2.configure writes them.
                        result = configure(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    case TRANSACTION_queryState /*7*/:
                        data.enforceInterface(DESCRIPTOR);
                        result = queryState(data.readInt());
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    default:
                        FelicaRequest request;
                        switch (code) {
                            case TRANSACTION_isCardPresent /*1*/:
                                data.enforceInterface(DESCRIPTOR);
                                boolean present = isCardPresent();
                                reply.writeNoException();
                                // Booleans travel as 1 or 0; the proxy treats any nonzero value as
                                // true.
                                reply.writeInt(present ? 1 : 0);
                                return true;
                            case TRANSACTION_isOpen /*2*/:
                                data.enforceInterface(DESCRIPTOR);
                                boolean open = isOpen();
                                reply.writeNoException();
                                if (open) {
                                    openFlag = 1;
                                } else {
                                    openFlag = 0;
                                }
                                reply.writeInt(openFlag);
                                return true;
                            case TRANSACTION_sendCommand /*3*/:
                                data.enforceInterface(DESCRIPTOR);
                                // A leading int says whether a FelicaRequest follows; 0 means the
                                // caller passed null, and sendCommand then receives null.
                                if (data.readInt() != 0) {
                                    request = FelicaRequest.CREATOR.createFromParcel(data);
                                } else {
                                    request = null;
                                }
                                int sendResult = sendCommand(request);
                                reply.writeNoException();
                                reply.writeInt(sendResult);
                                // The request is written back after the result, preceded by a 1/0
                                // presence flag, so changes the implementation makes to it reach
                                // the caller's object.
                                if (request != null) {
                                    reply.writeInt(1);
                                    request.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                                } else {
                                    reply.writeInt(0);
                                }
                                return true;
                            case TRANSACTION_readCard /*4*/:
                                data.enforceInterface(DESCRIPTOR);
                                // Both arrays arrive as fresh copies; only recvData is written
                                // back after the result, so changes made to cardData do not return
                                // to the caller.
                                byte[] recvData = data.createByteArray();
                                byte[] cardData = data.createByteArray();
                                result = readCard(recvData, cardData, data.readInt());
                                reply.writeNoException();
                                reply.writeInt(result);
                                reply.writeByteArray(recvData);
                                return true;
                            case TRANSACTION_transceive /*5*/:
                                data.enforceInterface(DESCRIPTOR);
                                resp = data.createByteArray();
                                // Argument evaluation reads resp, the command bytes, timeout and
                                // level in the proxy's write order, and transceive runs before
                                // resp is written, so whatever the implementation puts into resp
                                // goes back after the result code.
                                ParcelWriter.writeResult(reply, transceive(resp, data.createByteArray(), data.readInt(), data.readInt()), resp);
                                return true;
                            default:
                                return super.onTransact(code, data, reply, flags);
                        }
                }
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }

        /**
         * Client end: each method obtains two Parcels, writes the token and arguments, and calls
         * transact synchronously with flags 0. It then reads the exception header and results in
         * the stub's order. The finally block recycles both Parcels on every path, including the
         * fallback path and thrown exceptions.
         */
        public static class Proxy2 implements IFelica {
            /**
             * Shared by every Proxy2 instance and set only through Stub.setDefaultImpl.
             */
            public static IFelica sDefaultImpl;
            public IBinder mRemote;

            public Proxy2(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public boolean isCardPresent() throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The fallback runs only when transact returns false and a default is
                    // registered; in every other case the reply is read.
                    if (!this.mRemote.transact(TRANSACTION_isCardPresent, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        result = sDefaultImpl.isCardPresent();
                        return result;
                    }
                    // readException rethrows an exception the stub recorded, before the boolean
                    // int is read.
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public boolean isOpen() throws RemoteException {
                boolean result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_isOpen, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        result = sDefaultImpl.isOpen();
                        return result;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int sendCommand(FelicaRequest apdu) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (apdu != null) {
                        _data.writeInt(1);
                        apdu.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (this.mRemote.transact(TRANSACTION_sendCommand, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        int _result = _reply.readInt();
                        // A nonzero flag means the stub sent the request back, and its contents
                        // overwrite the caller's object in place; this is how data other than the
                        // int result returns.
                        if (_reply.readInt() != 0) {
                            apdu.readFromParcel(_reply);
                        }
                        return _result;
                    }
                    int sendCommand = sDefaultImpl.sendCommand(apdu);
                    return sendCommand;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int readCard(byte[] recvData, byte[] cardData, int timeout) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // recvData is also sent as input; after the call, the returned copy is read
                    // into that same array, and Parcel.readByteArray requires its length to match.
                    _data.writeByteArray(recvData);
                    _data.writeByteArray(cardData);
                    _data.writeInt(timeout);
                    if (this.mRemote.transact(TRANSACTION_readCard, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        int _result = _reply.readInt();
                        _reply.readByteArray(recvData);
                        return _result;
                    }
                    int readCard = sDefaultImpl.readCard(recvData, cardData, timeout);
                    return readCard;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int transceive(byte[] resp, byte[] apdu, int timeout, int level) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeByteArray(resp);
                    _data.writeByteArray(apdu);
                    _data.writeInt(timeout);
                    _data.writeInt(level);
                    // resp is both sent and filled: its returned contents are copied into the
                    // caller's array after the result code, matching ParcelWriter.writeResult's
                    // order.
                    if (this.mRemote.transact(TRANSACTION_transceive, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        int _result = _reply.readInt();
                        _reply.readByteArray(resp);
                        return _result;
                    }
                    int transceive = sDefaultImpl.transceive(resp, apdu, timeout, level);
                    return transceive;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int configure(int index, int tlen, int timeout, int field, int apdu) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(index);
                    _data.writeInt(tlen);
                    _data.writeInt(timeout);
                    _data.writeInt(field);
                    _data.writeInt(apdu);
                    if (this.mRemote.transact(TRANSACTION_configure, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        int _result = _reply.readInt();
                        return _result;
                    }
                    int configure = sDefaultImpl.configure(index, tlen, timeout, field, apdu);
                    return configure;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int queryState(int timeout) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(timeout);
                    if (this.mRemote.transact(TRANSACTION_queryState, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        int _result = _reply.readInt();
                        return _result;
                    }
                    int queryState = sDefaultImpl.queryState(timeout);
                    return queryState;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    boolean isCardPresent() throws RemoteException;

    boolean isOpen() throws RemoteException;

    /**
     * Over binder the request is both input and output: the implementation's changes are copied
     * back into the caller's object.
     */
    int sendCommand(FelicaRequest felicaRequest) throws RemoteException;

    int readCard(byte[] recvData, byte[] cardData, int timeout) throws RemoteException;

    /**
     * resp is filled by the implementation and copied back to the caller; apdu is input only.
     */
    int transceive(byte[] resp, byte[] apdu, int timeout, int level) throws RemoteException;

    int configure(int index, int tlen, int timeout, int field, int apdu) throws RemoteException;

    int queryState(int timeout) throws RemoteException;

    /**
     * Every query returns false or 0, and asBinder returns null.
     */
    class DefaultImpl implements IFelica {
        public IBinder asBinder() {
            return null;
        }

        @Override
        public boolean isCardPresent() throws RemoteException {
            return false;
        }

        @Override
        public boolean isOpen() throws RemoteException {
            return false;
        }

        @Override
        public int sendCommand(FelicaRequest apdu) throws RemoteException {
            return 0;
        }

        @Override
        public int readCard(byte[] recvData, byte[] cardData, int timeout) throws RemoteException {
            return 0;
        }

        @Override
        public int transceive(byte[] resp, byte[] apdu, int timeout, int level) throws RemoteException {
            return 0;
        }

        @Override
        public int configure(int index, int tlen, int timeout, int field, int apdu) throws RemoteException {
            return 0;
        }

        @Override
        public int queryState(int timeout) throws RemoteException {
            return 0;
        }
    }
}
