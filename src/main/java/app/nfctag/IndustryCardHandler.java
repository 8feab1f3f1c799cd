/*
 * Declares a Binder contract for an industry card handler with eight operations, plus the client
 * and server sides that carry it between processes. A caller turns an IBinder into the interface
 * with asInterface, which returns the local object when the binder lives in the same process and
 * otherwise wraps it in a proxy. Each proxy method writes the interface token and its arguments
 * into a Parcel, sends them under a fixed transaction code and reads the reply. The stub's
 * onTransact reads the arguments in the same order, calls the concrete method and writes the
 * reply. When transact returns false, the proxy can hand the call to a process-wide default
 * implementation registered once through setDefaultImpl.
 */
package app.nfctag;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.felica.ParcelWriter;

/**
 * Byte arrays that the proxy reads back from the reply act as in-out arguments: lrc in
 * calculateMac, buffer in fillBuffer and cmd in processCommand. The remote side's changes to them
 * are copied into the caller's own array.
 */
public interface IndustryCardHandler extends IInterface {
    /**
     * lrc and data travel as byte arrays and length as an int. Only lrc comes back, so writes the
     * implementation makes to data never reach the caller.
     */
    int calculateMac(byte[] lrc, byte[] data, int length) throws RemoteException;

    /**
     * All five values are sent as plain ints in declared order, and the stub reads them in that
     * same order. Any change to the parameter list must be made on both sides.
     */
    void configure(int containerMode, int bufferSize, int needOpenEmv, int supportCdmId, int convertLeft) throws RemoteException;

    /**
     * data may be null: a leading 1 or 0 marks whether a CardData follows. The stub sends the
     * object back the same way after the result.
     */
    int execute(CardData data) throws RemoteException;

    /**
     * Only the buffer's length crosses to the remote side, not its contents. The stub allocates a
     * fresh array of that size and lets the implementation fill it, and the proxy copies the
     * result into the caller's array. A null buffer is sent as -1 and arrives as null.
     */
    boolean fillBuffer(byte[] buffer) throws RemoteException;

    String getVersion() throws RemoteException;

    /**
     * cmd is both sent and copied back from the reply. data is sent one way only.
     */
    int processCommand(byte[] cmd, byte[] data, int dataLen, int timeout) throws RemoteException;

    void setMode(int mode) throws RemoteException;

    void start() throws RemoteException;

    /**
     * Server-side base class: subclasses implement the eight methods, and onTransact turns each
     * incoming transaction into a call on them.
     */
    abstract class IndustryCardHandlerStub extends Binder implements IndustryCardHandler {
        /**
         * The interface token. It is also written out as a literal at every use in this file, so a
         * change has to be made at each of those places and on the peer side as well.
         */
        public static final String DESCRIPTOR = "com.morefun.yapi.card.industry.IndustryCardHandler";
        /**
         * These codes are the wire contract. onTransact and the proxy's transact calls use them,
         * and the peer process must use the same numbers.
         */
        public static final int TRANSACTION_calculateMac = 4;
        public static final int TRANSACTION_configure = 6;
        public static final int TRANSACTION_execute = 3;
        public static final int TRANSACTION_fillBuffer = 1;
        public static final int TRANSACTION_getVersion = 8;
        public static final int TRANSACTION_processCommand = 5;
        public static final int TRANSACTION_setMode = 7;
        public static final int TRANSACTION_start = 2;

        /**
         * Registering this object under the descriptor lets queryLocalInterface in asInterface
         * find it, so callers in the same process skip Parcel marshalling.
         */
        public IndustryCardHandlerStub() {
            this.attachInterface(this, "com.morefun.yapi.card.industry.IndustryCardHandler");
        }

        /**
         * Returns null for a null binder. A binder that belongs to a local stub is returned as the
         * same object, so calls are direct. Any other binder gets a new proxy on every call.
         */
        public static IndustryCardHandler asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.morefun.yapi.card.industry.IndustryCardHandler");
                return localInterface != null && localInterface instanceof IndustryCardHandler ? (IndustryCardHandler)localInterface : new IndustryCardHandlerProxy(binder);
            }
        }

        /**
         * The first registration wins. Returns true only when no default was set yet and impl is
         * non-null; a later call or a null impl leaves the stored value unchanged and returns
         * false.
         */
        public static boolean setDefaultImpl(IndustryCardHandler impl) {
            if (IndustryCardHandlerProxy.sDefaultImpl == null) {
                if (impl != null) {
                    IndustryCardHandlerProxy.sDefaultImpl = impl;
                    return true;
                }
            }

            return false;
        }

        public static IndustryCardHandler getDefaultImpl() {
            return IndustryCardHandlerProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the Binder framework's descriptor query. It is answered in
            // the else branch by writing the descriptor string.
            if (code != INTERFACE_TRANSACTION) {
                // Locals shared across cases: cardData is used by execute, and buffer by
                // fillBuffer and processCommand.
                CardData cardData = null;
                byte[] buffer = null;
                switch(code) {
                    case TRANSACTION_fillBuffer:
                        // Each case first checks the token the proxy wrote. A mismatch makes
                        // enforceInterface throw before any argument is read.
                        data.enforceInterface("com.morefun.yapi.card.industry.IndustryCardHandler");
                        int length = data.readInt();
                        // A negative length, which the proxy sends for a null buffer, leaves
                        // buffer null, so the implementation receives null. A length of 8 gives an
                        // 8-byte array of zeros.
                        if (length >= 0) {
                            buffer = new byte[length];
                        }

                        boolean filled = this.fillBuffer(buffer);
                        reply.writeNoException();
                        // The reply holds the status, the boolean as 1 or 0, then the array. The
                        // proxy's fillBuffer reads them in exactly that order.
                        reply.writeInt(filled ? 1 : 0);
                        reply.writeByteArray(buffer);
                        return true;
                    case TRANSACTION_start:
                        data.enforceInterface("com.morefun.yapi.card.industry.IndustryCardHandler");
                        this.start();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_execute:
                        data.enforceInterface("com.morefun.yapi.card.industry.IndustryCardHandler");
                        // A 0 marker means the caller passed null. Otherwise the CardData is
                        // rebuilt from the bytes that follow.
                        if (0 != data.readInt()) {
                            cardData = CardData.CREATOR.createFromParcel(data);
                        }

                        int executeResult = this.execute(cardData);
                        reply.writeNoException();
                        reply.writeInt(executeResult);
                        // The object is written back after the result so the proxy can copy the
                        // implementation's changes into the caller's CardData. Flag 1 is
                        // Parcelable's return-value write flag.
                        if (cardData != null) {
                            reply.writeInt(1);
                            cardData.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }

                        return true;
                    case TRANSACTION_calculateMac:
                        data.enforceInterface("com.morefun.yapi.card.industry.IndustryCardHandler");
                        // Arguments are read in the order the proxy wrote them: lrc, data, then
                        // length.
                        byte[] lrc = data.createByteArray();
                        byte[] macData = data.createByteArray();
                        int macLength = data.readInt();
                        int macResult = this.calculateMac(lrc, macData, macLength);
                        reply.writeNoException();
                        reply.writeInt(macResult);
                        // Only lrc is echoed back; macData is not returned.
                        reply.writeByteArray(lrc);
                        return true;
                    case TRANSACTION_processCommand:
                        data.enforceInterface("com.morefun.yapi.card.industry.IndustryCardHandler");
                        // buffer holds the caller's cmd array here. After the exception status,
                        // the proxy reads an int and then an array into cmd, so the reply written
                        // through ParcelWriter.writeResult must keep that layout.
                        buffer = data.createByteArray();
                        byte[] commandData = data.createByteArray();
                        int dataLen = data.readInt();
                        int timeout = data.readInt();
                        int commandResult = this.processCommand(buffer, commandData, dataLen, timeout);
                        ParcelWriter.writeResult(reply, commandResult, buffer);
                        return true;
                    case TRANSACTION_configure:
                        data.enforceInterface("com.morefun.yapi.card.industry.IndustryCardHandler");
                        // The read order must match the proxy's write order in configure.
                        int containerMode = data.readInt();
                        int bufferSize = data.readInt();
                        int needOpenEmv = data.readInt();
                        int supportCdmId = data.readInt();
                        int convertLeft = data.readInt();
                        this.configure(containerMode, bufferSize, needOpenEmv, supportCdmId, convertLeft);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setMode:
                        data.enforceInterface("com.morefun.yapi.card.industry.IndustryCardHandler");
                        int mode = data.readInt();
                        this.setMode(mode);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getVersion:
                        data.enforceInterface("com.morefun.yapi.card.industry.IndustryCardHandler");
                        String version = this.getVersion();
                        reply.writeNoException();
                        reply.writeString(version);
                        return true;
                    default:
                        // Unknown codes go to Binder's default handling.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString("com.morefun.yapi.card.industry.IndustryCardHandler");
                return true;
            }
        }

        /**
         * Client side: wraps a remote IBinder and turns each method call into one transaction on
         * it.
         */
        public static class IndustryCardHandlerProxy implements IndustryCardHandler {
            /**
             * Shared by every proxy in the process and set only through setDefaultImpl. It is
             * consulted only when transact returns false.
             */
            public static IndustryCardHandler sDefaultImpl;
            public IBinder remote;

            public IndustryCardHandlerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public int calculateMac(byte[] lrc, byte[] data, int length) throws RemoteException {
                // Both Parcels come from the system pool and are recycled in finally, even when
                // the remote call throws.
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    request.writeInterfaceToken("com.morefun.yapi.card.industry.IndustryCardHandler");
                    request.writeByteArray(lrc);
                    request.writeByteArray(data);
                    request.writeInt(length);
                    // If transact returns false and a default is registered, the call goes to that
                    // default and the reply is never read. Without a default, execution goes on to
                    // read the reply.
                    if (!this.remote.transact(TRANSACTION_calculateMac, request, reply, 0) && IndustryCardHandlerStub.getDefaultImpl() != null) {
                        result = IndustryCardHandlerStub.getDefaultImpl().calculateMac(lrc, data, length);
                        return result;
                    }

                    // readException rethrows any exception the remote side wrote into the reply,
                    // before a result is read.
                    reply.readException();
                    result = reply.readInt();
                    // Copies the returned bytes into the caller's own lrc array, which is how the
                    // in-out argument reaches the caller.
                    reply.readByteArray(lrc);
                } finally {
                    reply.recycle();
                    request.recycle();
                }

                return result;
            }

            @Override
            public void configure(int containerMode, int bufferSize, int needOpenEmv, int supportCdmId, int convertLeft) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    request.writeInterfaceToken("com.morefun.yapi.card.industry.IndustryCardHandler");
                    request.writeInt(containerMode);
                    request.writeInt(bufferSize);
                    request.writeInt(needOpenEmv);
                    request.writeInt(supportCdmId);
                    request.writeInt(convertLeft);
                    if (!this.remote.transact(TRANSACTION_configure, request, reply, 0) && IndustryCardHandlerStub.getDefaultImpl() != null) {
                        IndustryCardHandlerStub.getDefaultImpl().configure(containerMode, bufferSize, needOpenEmv, supportCdmId, convertLeft);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }

            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.morefun.yapi.card.industry.IndustryCardHandler";
            }

            @Override
            public boolean fillBuffer(byte[] buffer) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result;
                try {
                    boolean filled = false;
                    request.writeInterfaceToken("com.morefun.yapi.card.industry.IndustryCardHandler");
                    // Only the length is sent; -1 tells the stub the buffer is null.
                    if (buffer == null) {
                        request.writeInt(-1);
                    } else {
                        request.writeInt(buffer.length);
                    }

                    if (!this.remote.transact(TRANSACTION_fillBuffer, request, reply, 0) && IndustryCardHandlerStub.getDefaultImpl() != null) {
                        boolean defaultResult = IndustryCardHandlerStub.getDefaultImpl().fillBuffer(buffer);
                        return defaultResult;
                    }

                    reply.readException();
                    // Any nonzero int counts as true.
                    if (0 != reply.readInt()) {
                        filled = true;
                    }

                    // The stub's filled array is copied into the caller's buffer.
                    reply.readByteArray(buffer);
                    result = filled;
                } finally {
                    reply.recycle();
                    request.recycle();
                }

                return result;
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String version;
                try {
                    request.writeInterfaceToken("com.morefun.yapi.card.industry.IndustryCardHandler");
                    if (!this.remote.transact(TRANSACTION_getVersion, request, reply, 0) && IndustryCardHandlerStub.getDefaultImpl() != null) {
                        version = IndustryCardHandlerStub.getDefaultImpl().getVersion();
                        return version;
                    }

                    reply.readException();
                    version = reply.readString();
                } finally {
                    reply.recycle();
                    request.recycle();
                }

                return version;
            }

            @Override
            public int processCommand(byte[] cmd, byte[] data, int dataLen, int timeout) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    request.writeInterfaceToken("com.morefun.yapi.card.industry.IndustryCardHandler");
                    request.writeByteArray(cmd);
                    request.writeByteArray(data);
                    request.writeInt(dataLen);
                    request.writeInt(timeout);
                    if (!this.remote.transact(TRANSACTION_processCommand, request, reply, 0) && IndustryCardHandlerStub.getDefaultImpl() != null) {
                        result = IndustryCardHandlerStub.getDefaultImpl().processCommand(cmd, data, dataLen, timeout);
                        return result;
                    }

                    reply.readException();
                    result = reply.readInt();
                    reply.readByteArray(cmd);
                } finally {
                    reply.recycle();
                    request.recycle();
                }

                return result;
            }

            @Override
            public int execute(CardData data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    request.writeInterfaceToken("com.morefun.yapi.card.industry.IndustryCardHandler");
                    // Writes a 1 followed by the object, or a 0 for null, matching the stub's
                    // check. Flag 0 is a plain write.
                    if (data != null) {
                        request.writeInt(1);
                        data.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }

                    if (!this.remote.transact(TRANSACTION_execute, request, reply, 0) && IndustryCardHandlerStub.getDefaultImpl() != null) {
                        result = IndustryCardHandlerStub.getDefaultImpl().execute(data);
                        return result;
                    }

                    reply.readException();
                    result = reply.readInt();
                    // A nonzero marker means the stub sent the updated CardData, which is read
                    // back into the same object the caller passed.
                    if (0 != reply.readInt()) {
                        data.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    request.recycle();
                }

                return result;
            }

            @Override
            public void setMode(int mode) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    request.writeInterfaceToken("com.morefun.yapi.card.industry.IndustryCardHandler");
                    request.writeInt(mode);
                    if (!this.remote.transact(TRANSACTION_setMode, request, reply, 0) && IndustryCardHandlerStub.getDefaultImpl() != null) {
                        IndustryCardHandlerStub.getDefaultImpl().setMode(mode);
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }

            }

            @Override
            public void start() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    request.writeInterfaceToken("com.morefun.yapi.card.industry.IndustryCardHandler");
                    if (!this.remote.transact(TRANSACTION_start, request, reply, 0) && IndustryCardHandlerStub.getDefaultImpl() != null) {
                        IndustryCardHandlerStub.getDefaultImpl().start();
                        return;
                    }

                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }

            }
        }
    }

    /**
     * Every operation does nothing and returns false, 0 or null, and asBinder returns null, so no
     * Binder stands behind this object.
     */
    public class DefaultIndustryCardHandler implements IndustryCardHandler{

        @Override
        public boolean fillBuffer(byte[] buffer) throws RemoteException {
            return false;
        }

        @Override
        public void start() throws RemoteException {

        }

        @Override
        public int execute(CardData data) throws RemoteException {
            return 0;
        }

        @Override
        public int calculateMac(byte[] lrc, byte[] data, int length) throws RemoteException {
            return 0;
        }

        @Override
        public int processCommand(byte[] cmd, byte[] data, int dataLen, int timeout) throws RemoteException {
            return 0;
        }

        @Override
        public void configure(int containerMode, int bufferSize, int needOpenEmv, int supportCdmId, int convertLeft) throws RemoteException {

        }

        @Override
        public void setMode(int mode) throws RemoteException {

        }

        @Override
        public String getVersion() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
