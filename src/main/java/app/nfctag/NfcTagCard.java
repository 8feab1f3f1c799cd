/*
 * Defines a Binder IPC contract for a tag-card service: open, close, and eight byte-array
 * exchanges that each send an input array and receive results into a caller-supplied output array.
 * On the calling side, asInterface returns the local object when the binder lives in the same
 * process, and otherwise a Proxy that packs each call into a Parcel and transacts with a numeric
 * code. On the serving side, a subclass of the stub implements the methods, and onTransact unpacks
 * the Parcel, calls them and writes the results back. Both sides must agree on the descriptor
 * string and the transaction codes. A process-wide default implementation, settable once, takes
 * over a proxy call when transact returns false.
 */
package app.nfctag;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a caller may hold a Proxy, whose calls cross a
 * process boundary through the binder.
 */
public interface NfcTagCard
        extends IInterface
{
    /**
     * Over the proxy, the boolean travels as an int, and any nonzero value read from the reply
     * becomes true.
     */
    public abstract boolean close()
            throws RemoteException;

    public abstract boolean open()
            throws RemoteException;

    /**
     * The transceive methods share one contract: input is sent as is, while only the length of
     * output travels to the server, which fills a fresh array of that size; the proxy then copies
     * the returned bytes back into the caller's output array.
     */
    public abstract void transceiveBlock(byte[] input, byte[] output)
            throws RemoteException;

    public abstract void transceiveBuffer(byte[] input, byte[] output)
            throws RemoteException;

    public abstract void transceiveData(byte[] input, byte[] output)
            throws RemoteException;

    public abstract void transceiveFrame(byte[] input, byte[] output)
            throws RemoteException;

    public abstract void transceivePacket(byte[] input, byte[] output)
            throws RemoteException;

    public abstract void transceiveRecord(byte[] input, byte[] output)
            throws RemoteException;

    public abstract void transceiveReply(byte[] input, byte[] output)
            throws RemoteException;

    public abstract void transceiveSegment(byte[] input, byte[] output)
            throws RemoteException;

    /**
     * A service extends this class and supplies the ten interface methods; onTransact dispatches
     * incoming codes to them, and asBinder returns the stub itself so it can be handed to clients.
     */
    public static abstract class NfcTagCardStub
            extends Binder
            implements NfcTagCard {
        /**
         * Every proxy call writes this value as its interface token, and every stub case checks
         * it; the same literal is written out throughout the file rather than read from this
         * field, so changing it means changing each copy.
         */
        public static final String DESCRIPTOR = "com.morefun.yapi.card.industry.NTagCard";
        /**
         * These codes are the wire contract. The proxy sends them and onTransact switches on them,
         * so renumbering one breaks peers built against the current numbers.
         */
        public static final int TRANSACTION_open = 1;
        public static final int TRANSACTION_close = 2;
        public static final int TRANSACTION_transceiveFrame = 3;
        public static final int TRANSACTION_transceiveData = 4;
        public static final int TRANSACTION_transceiveRecord = 5;
        public static final int TRANSACTION_transceiveBlock = 6;
        public static final int TRANSACTION_transceiveSegment = 7;
        public static final int TRANSACTION_transceivePacket = 8;
        public static final int TRANSACTION_transceiveBuffer = 9;
        public static final int TRANSACTION_transceiveReply = 10;

        public NfcTagCardStub() {
            // Registering this object under the descriptor makes queryLocalInterface on this
            // binder return it, which is what lets asInterface skip the Proxy for callers in the
            // same process.
            attachInterface(this, "com.morefun.yapi.card.industry.NTagCard");
        }

        /**
         * Returns null for a null binder, the stub itself when it is in-process, and otherwise a
         * new Proxy on each call, so in-process callers make plain method calls with no parceling.
         */
        public static NfcTagCard asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.morefun.yapi.card.industry.NTagCard");
            // The instanceof check means a local interface registered under the same descriptor
            // but of another type still gets wrapped in a Proxy rather than being cast.
            if ((localInterface != null) && ((localInterface instanceof NfcTagCard)))
                return (NfcTagCard) localInterface;
            return new Proxy(binder);
        }

        /**
         * Only the first non-null implementation is stored and reported with true; a null argument
         * or any later call returns false and leaves the stored one unchanged, and because the
         * field is static it applies to every Proxy in the process.
         */
        public static boolean setDefaultImpl(NfcTagCard impl) {
            if ((Proxy.sDefaultImpl == null) && (impl != null)) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Reads the shared static field the proxies consult when transact returns false.
         */
        public static NfcTagCard getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Declared outside the switch because the transceiveReply path runs after the switch
            // and needs it; it starts null and stays null when the caller sent no output array.
            byte[] output = null;
            switch (code) {
                default:
                    // Codes this switch does not list go to Binder's own handling, whose result
                    // becomes this method's return value.
                    return super.onTransact(code, data, reply, flags);
                // Answer with the interface descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.morefun.yapi.card.industry.NTagCard");
                    return true;
                case TRANSACTION_open: {
                    // The token check comes first because the proxy writes the token before any
                    // argument, and a Parcel whose token does not match is rejected before any
                    // argument is read.
                    data.enforceInterface("com.morefun.yapi.card.industry.NTagCard");
                    // Encodes the boolean as 1 or 0, which the proxy decodes by testing for
                    // nonzero.
                    int result = open() ? 1 : 0;
                    // The no-exception marker must precede the result because the proxy calls
                    // readException before reading the value.
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_close: {
                    data.enforceInterface("com.morefun.yapi.card.industry.NTagCard");
                    boolean result = close();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_transceiveFrame: {
                    data.enforceInterface("com.morefun.yapi.card.industry.NTagCard");
                    byte[] input = data.createByteArray();
                    // This is the caller's output length, or -1 when it passed null; for example,
                    // 16 allocates a zeroed byte[16], while -1 skips the allocation and the
                    // implementation receives null.
                    int length = data.readInt();
                    if (length >= 0)
                        output = new byte[length];
                    transceiveFrame(input, output);
                    reply.writeNoException();
                    // The whole array is sent back after the implementation has filled it, which
                    // is how output acts as an out-parameter across processes.
                    reply.writeByteArray(output);
                    return true;
                }
                case TRANSACTION_transceiveData: {
                    data.enforceInterface("com.morefun.yapi.card.industry.NTagCard");
                    byte[] input = data.createByteArray();
                    int length = data.readInt();
                    if (length >= 0)
                        output = new byte[length];
                    transceiveData(input, output);
                    reply.writeNoException();
                    reply.writeByteArray(output);
                    return true;
                }
                case TRANSACTION_transceiveRecord: {
                    data.enforceInterface("com.morefun.yapi.card.industry.NTagCard");
                    byte[] input = data.createByteArray();
                    int length = data.readInt();
                    if (length >= 0)
                        output = new byte[length];
                    transceiveRecord(input, output);
                    reply.writeNoException();
                    reply.writeByteArray(output);
                    return true;
                }
                case TRANSACTION_transceiveBlock: {
                    data.enforceInterface("com.morefun.yapi.card.industry.NTagCard");
                    byte[] input = data.createByteArray();
                    int length = data.readInt();
                    if (length >= 0)
                        output = new byte[length];
                    transceiveBlock(input, output);
                    reply.writeNoException();
                    reply.writeByteArray(output);
                    return true;
                }
                case TRANSACTION_transceiveSegment: {
                    data.enforceInterface("com.morefun.yapi.card.industry.NTagCard");
                    byte[] input = data.createByteArray();
                    int length = data.readInt();
                    if (length >= 0)
                        output = new byte[length];
                    transceiveSegment(input, output);
                    reply.writeNoException();
                    reply.writeByteArray(output);
                    return true;
                }
                case TRANSACTION_transceivePacket: {
                    data.enforceInterface("com.morefun.yapi.card.industry.NTagCard");
                    byte[] input = data.createByteArray();
                    int length = data.readInt();
                    if (length >= 0)
                        output = new byte[length];
                    transceivePacket(input, output);
                    reply.writeNoException();
                    reply.writeByteArray(output);
                    return true;
                }
                case TRANSACTION_transceiveBuffer: {
                    data.enforceInterface("com.morefun.yapi.card.industry.NTagCard");
                    byte[] input = data.createByteArray();
                    int length = data.readInt();
                    if (length >= 0)
                        output = new byte[length];
                    transceiveBuffer(input, output);
                    reply.writeNoException();
                    reply.writeByteArray(output);
                    return true;
                }
                // This case has no body and leaves the switch, so transceiveReply is handled by
                // the code after the switch. Every other known code returns inside its own case, so
                // only this code reaches that code.
                case TRANSACTION_transceiveReply:
            }
            // Repeats the per-case steps for transceiveReply: check the token, read input and the
            // output length, call the method, then reply with the filled array.
            data.enforceInterface("com.morefun.yapi.card.industry.NTagCard");
            byte[] input = data.createByteArray();
            int length = data.readInt();
            if (length >= 0)
                output = new byte[length];
            transceiveReply(input, output);
            reply.writeNoException();
            reply.writeByteArray(output);
            return true;
        }

        /**
         * Each method obtains two Parcels, writes the token and arguments, makes a synchronous
         * transact with flags 0, then reads the reply; both Parcels are recycled in finally on
         * every path, including returns and exceptions.
         */
        public static class Proxy
                implements NfcTagCard {
            /**
             * Static and public, so it is shared by all proxies and can be set directly as well as
             * through setDefaultImpl.
             */
            public static NfcTagCard sDefaultImpl;
            /**
             * The binder every call is sent through; asBinder exposes it, so it is the handle to
             * pass on to other code.
             */
            public IBinder mRemote;

            public Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.morefun.yapi.card.industry.NTagCard";
            }

            @Override
            public boolean open()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken("com.morefun.yapi.card.industry.NTagCard");
                    // The reply is read when transact returns true, or when no default exists to
                    // fall back to; only a false return with a default set sends the call to the
                    // default object, whose result is returned unchanged.
                    if ((this.mRemote.transact(TRANSACTION_open, data, reply, 0)) || (NfcTagCardStub.getDefaultImpl() == null)) {
                        reply.readException();
                        int value = reply.readInt();
                        result = false;
                        if (value != 0)
                            result = true;
                    } else {
                        boolean fallbackResult = NfcTagCardStub.getDefaultImpl().open();
                        // Returning from inside the try still runs the finally, so both Parcels
                        // are recycled on the fallback path too.
                        return fallbackResult;
                    }
                } finally {
                    // Recycling hands the Parcels back for reuse, so nothing may read them after
                    // this point.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean close()
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.morefun.yapi.card.industry.NTagCard");
                    if ((this.mRemote.transact(TRANSACTION_close, data, reply, 0)) || (NfcTagCardStub.getDefaultImpl() == null)) {
                        reply.readException();
                        int value = reply.readInt();
                        // Same decoding as open: a reply of 0 gives false and anything else gives
                        // true.
                        return value != 0;
                    }
                    boolean fallbackResult = NfcTagCardStub.getDefaultImpl().close();
                    return fallbackResult;

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void transceiveFrame(byte[] input, byte[] output)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.morefun.yapi.card.industry.NTagCard");
                    data.writeByteArray(input);
                    // A null output is sent as -1, so the stub passes null to its implementation;
                    // a zero-length array sends 0 and the stub allocates an empty array instead.
                    if (output == null)
                        data.writeInt(-1);
                    else
                        data.writeInt(output.length);
                    if ((this.mRemote.transact(TRANSACTION_transceiveFrame, data, reply, 0)) || (NfcTagCardStub.getDefaultImpl() == null)) {
                        reply.readException();
                        // Copies the returned bytes into the caller's own array, so results appear
                        // through the same reference it passed in.
                        reply.readByteArray(output);
                        return;
                    }
                    // The default implementation receives the original arrays and writes straight
                    // into the caller's output.
                    NfcTagCardStub.getDefaultImpl().transceiveFrame(input, output);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void transceiveData(byte[] input, byte[] output)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.morefun.yapi.card.industry.NTagCard");
                    data.writeByteArray(input);
                    if (output == null)
                        data.writeInt(-1);
                    else
                        data.writeInt(output.length);
                    // Same marshalling as transceiveFrame; only the transaction code differs, and
                    // it must match the stub case that calls transceiveData.
                    if ((this.mRemote.transact(TRANSACTION_transceiveData, data, reply, 0)) || (NfcTagCardStub.getDefaultImpl() == null)) {
                        reply.readException();
                        reply.readByteArray(output);
                        return;
                    }
                    NfcTagCardStub.getDefaultImpl().transceiveData(input, output);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void transceiveRecord(byte[] input, byte[] output)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.morefun.yapi.card.industry.NTagCard");
                    data.writeByteArray(input);
                    if (output == null)
                        data.writeInt(-1);
                    else
                        data.writeInt(output.length);
                    // Same marshalling as transceiveFrame, sent with the record code.
                    if ((this.mRemote.transact(TRANSACTION_transceiveRecord, data, reply, 0)) || (NfcTagCardStub.getDefaultImpl() == null)) {
                        reply.readException();
                        reply.readByteArray(output);
                        return;
                    }
                    NfcTagCardStub.getDefaultImpl().transceiveRecord(input, output);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void transceiveBlock(byte[] input, byte[] output)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.morefun.yapi.card.industry.NTagCard");
                    data.writeByteArray(input);
                    if (output == null)
                        data.writeInt(-1);
                    else
                        data.writeInt(output.length);
                    // Same marshalling as transceiveFrame, sent with the block code.
                    if ((this.mRemote.transact(TRANSACTION_transceiveBlock, data, reply, 0)) || (NfcTagCardStub.getDefaultImpl() == null)) {
                        reply.readException();
                        reply.readByteArray(output);
                        return;
                    }
                    NfcTagCardStub.getDefaultImpl().transceiveBlock(input, output);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void transceiveSegment(byte[] input, byte[] output)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.morefun.yapi.card.industry.NTagCard");
                    data.writeByteArray(input);
                    if (output == null)
                        data.writeInt(-1);
                    else
                        data.writeInt(output.length);
                    // Same marshalling as transceiveFrame, sent with the segment code.
                    if ((this.mRemote.transact(TRANSACTION_transceiveSegment, data, reply, 0)) || (NfcTagCardStub.getDefaultImpl() == null)) {
                        reply.readException();
                        reply.readByteArray(output);
                        return;
                    }
                    NfcTagCardStub.getDefaultImpl().transceiveSegment(input, output);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void transceivePacket(byte[] input, byte[] output)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.morefun.yapi.card.industry.NTagCard");
                    data.writeByteArray(input);
                    if (output == null)
                        data.writeInt(-1);
                    else
                        data.writeInt(output.length);
                    // Same marshalling as transceiveFrame, sent with the packet code.
                    if ((this.mRemote.transact(TRANSACTION_transceivePacket, data, reply, 0)) || (NfcTagCardStub.getDefaultImpl() == null)) {
                        reply.readException();
                        reply.readByteArray(output);
                        return;
                    }
                    NfcTagCardStub.getDefaultImpl().transceivePacket(input, output);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void transceiveBuffer(byte[] input, byte[] output)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.morefun.yapi.card.industry.NTagCard");
                    data.writeByteArray(input);
                    if (output == null)
                        data.writeInt(-1);
                    else
                        data.writeInt(output.length);
                    // Same marshalling as transceiveFrame, sent with the buffer code.
                    if ((this.mRemote.transact(TRANSACTION_transceiveBuffer, data, reply, 0)) || (NfcTagCardStub.getDefaultImpl() == null)) {
                        reply.readException();
                        reply.readByteArray(output);
                        return;
                    }
                    NfcTagCardStub.getDefaultImpl().transceiveBuffer(input, output);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void transceiveReply(byte[] input, byte[] output)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.morefun.yapi.card.industry.NTagCard");
                    data.writeByteArray(input);
                    if (output == null)
                        data.writeInt(-1);
                    else
                        data.writeInt(output.length);
                    // Sent with the reply code, which the stub handles after its switch rather
                    // than inside a case.
                    if ((this.mRemote.transact(TRANSACTION_transceiveReply, data, reply, 0)) || (NfcTagCardStub.getDefaultImpl() == null)) {
                        reply.readException();
                        reply.readByteArray(output);
                        return;
                    }
                    // When the remote returns false and a default is set, the call runs locally on
                    // the default object with the caller's arrays.
                    NfcTagCardStub.getDefaultImpl().transceiveReply(input, output);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Does nothing: open and close report false, each transceive method leaves output as it was,
     * and asBinder returns null; as a member of an interface it is implicitly public and static,
     * so it can be instantiated and passed to setDefaultImpl.
     */
    class DefaultImpl implements NfcTagCard {
        @Override
        public boolean open() throws RemoteException {
            return false;
        }

        @Override
        public boolean close() throws RemoteException {
            return false;
        }

        @Override
        public void transceiveFrame(byte[] input, byte[] output) throws RemoteException {

        }

        @Override
        public void transceiveData(byte[] input, byte[] output) throws RemoteException {

        }

        @Override
        public void transceiveRecord(byte[] input, byte[] output) throws RemoteException {

        }

        @Override
        public void transceiveBlock(byte[] input, byte[] output) throws RemoteException {

        }

        @Override
        public void transceiveSegment(byte[] input, byte[] output) throws RemoteException {

        }

        @Override
        public void transceivePacket(byte[] input, byte[] output) throws RemoteException {

        }

        @Override
        public void transceiveBuffer(byte[] input, byte[] output) throws RemoteException {

        }

        @Override
        public void transceiveReply(byte[] input, byte[] output) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            // No binder backs this object, so there is nothing to hand to another process.
            return null;
        }
    }
}
