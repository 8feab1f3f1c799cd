/*
 * Defines a cross-process command interface over Android Binder with fifteen operations. They load
 * string lists and TLV bytes, set a config and timeouts, start and abort a run, read and write
 * indexed values, query and exchange byte arrays, and register an EmvListener for callbacks.
 * EmvOptStub.asInterface returns the local object or wraps a remote binder in EmvOptProxy. Each
 * proxy method writes the interface token and its arguments, calls transact with a code from
 * EmvOptStub, then reads the exception header and the results; onTransact reads the arguments in
 * the same order, calls the implementation and writes the results back. setTimeout and
 * registerListener go one-way and return nothing, and EmvOptAdapter does nothing and returns 0
 * wherever a result is expected.
 */
package emv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import model.CardRequest;

import up.ParcelableConfig;

import app.felica.ParcelWriter;

public interface EmvOpt extends IInterface {

    void abort() throws RemoteException;

    int getKernelVersion() throws RemoteException;

    int getState() throws RemoteException;

    /**
     * names is an output: through the proxy it is filled from the reply after the call, and
     * whatever it held before is not sent.
     */
    int getTagList(int cardType, List<String> names) throws RemoteException;

    int loadAids(List<String> aids) throws RemoteException;

    int loadCapks(List<String> capks) throws RemoteException;

    int loadTlvData(byte[] data) throws RemoteException;

    /**
     * data is sent as input and then overwritten in place with the bytes the serving side returns.
     */
    int queryTags(String[] tags, byte[] data) throws RemoteException;

    int readData(int index, String tag) throws RemoteException;

    void registerListener(EmvListener listener) throws RemoteException;

    int setConfig(ParcelableConfig req) throws RemoteException;

    void setTimeout(int type, int timeout) throws RemoteException;

    int startProcess(int to, CardRequest req) throws RemoteException;

    /**
     * cmdData and respData are both sent and then refilled in place from the reply, so they serve
     * as outputs as well; respLen is only forwarded.
     */
    int transceive(int cardType, byte[] cmdData, int respLen, byte[] respData) throws RemoteException;

    int writeData(int index, String tag) throws RemoteException;

    abstract class EmvOptStub extends Binder implements EmvOpt {
        /**
         * Each onTransact case checks this token with enforceInterface, which throws
         * SecurityException on a mismatch. The methods repeat it as a literal string, so every
         * copy has to stay equal to it.
         */
        public static final String DESCRIPTOR = "com.sunmi.pay.hardware.aidl.emv.EMVOpt";
        /**
         * Codes 1 to 15 are the wire contract with the remote side. The proxy and the stub in this
         * process share these constants, but a peer built with other numbers would dispatch calls
         * to the wrong method.
         */
        public static final int TRANSACTION_writeData = 1;
        public static final int TRANSACTION_readData = 2;
        public static final int TRANSACTION_loadAids = 3;
        public static final int TRANSACTION_loadCapks = 4;
        public static final int TRANSACTION_getKernelVersion = 5;
        public static final int TRANSACTION_setConfig = 6;
        public static final int TRANSACTION_getState = 7;
        public static final int TRANSACTION_registerListener = 8;
        public static final int TRANSACTION_queryTags = 9;
        public static final int TRANSACTION_transceive = 10;
        public static final int TRANSACTION_getTagList = 11;
        public static final int TRANSACTION_setTimeout = 12;
        public static final int TRANSACTION_startProcess = 13;
        public static final int TRANSACTION_loadTlvData = 14;
        public static final int TRANSACTION_abort = 15;

        public EmvOptStub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface return this
            // object directly to callers in the same process.
            attachInterface(this, "com.sunmi.pay.hardware.aidl.emv.EMVOpt");
        }

        /**
         * Null gives null. A binder owned by this process returns the stub itself with no
         * marshalling; any other binder is wrapped in a new EmvOptProxy on each call.
         */
        public static EmvOpt asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
            if ((iin != null) && ((iin instanceof EmvOpt))) {
                return (EmvOpt) iin;
            }
            return new EmvOptProxy(obj);
        }

        /**
         * Sets the fallback that all EmvOptProxy instances use when transact returns false. Only
         * the first non-null impl sticks; later calls return false and change nothing.
         */
        public static boolean setDefaultImpl(EmvOpt impl) {
            if ((EmvOptProxy.sDefaultImpl == null) && (impl != null)) {
                EmvOptProxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static EmvOpt getDefaultImpl() {
            return EmvOptProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            // Each case reads arguments in exactly the order the matching proxy method wrote them
            // and writes results in the order the proxy reads them back. A mismatch shifts every
            // field that follows.
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                // Answers the framework's descriptor query; no token is checked here.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    return true;
                case TRANSACTION_abort:
                    data.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    abort();
                    // abort has no result, but the no-exception header is still written because
                    // the proxy sends abort two-way and reads that header. setTimeout, sent
                    // one-way, writes nothing.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_loadTlvData:
                    data.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    // result is declared in this case and reused by the later cases, since they
                    // share the switch block. The writeData path after the switch declares its
                    // own, because that block has ended there.
                    int result = loadTlvData(data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_startProcess:
                    data.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    // Arguments are evaluated left to right, so the first readInt is to and the
                    // second is the presence flag. A flag of 0 passes null without reading a
                    // CardRequest. For example, a proxy that sent 5, 1 and a request produces
                    // startProcess(5, request).
                    result = startProcess(data.readInt(), data.readInt() != 0 ? CardRequest.CREATOR.createFromParcel(data) : null);

                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_setTimeout:
                    data.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    // Arrives one-way, so reply stays empty. The ints are type, then timeout, in
                    // argument order.
                    setTimeout(data.readInt(), data.readInt());
                    return true;
                case TRANSACTION_getTagList:
                    data.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    int cardType = data.readInt();
                    // The implementation fills this fresh list. It goes back after the int result,
                    // and the proxy reads it into the caller's list.
                    List<String> tagList = new ArrayList<>();
                    result = getTagList(cardType, tagList);
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeStringList(tagList);
                    return true;
                case TRANSACTION_transceive:
                    data.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    cardType = data.readInt();
                    byte[] sendData = data.createByteArray();
                    int recvLen = data.readInt();
                    // recvData arrives with the length of the caller's array, giving the
                    // implementation a buffer to fill; recvLen is passed through unchanged.
                    byte[] recvData = data.createByteArray();
                    result = transceive(cardType, sendData, recvLen, recvData);
                    reply.writeNoException();
                    reply.writeInt(result);
                    // Both arrays are sent back after the call, so any change the implementation
                    // makes to either reaches the caller's arrays.
                    reply.writeByteArray(sendData);
                    reply.writeByteArray(recvData);
                    return true;
                case TRANSACTION_queryTags:
                    data.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    String[] tags = data.createStringArray();
                    byte[] bitmap = data.createByteArray();
                    result = queryTags(tags, bitmap);
                    // The proxy's queryTags reads a no-exception header, the int result and then
                    // the bitmap bytes, so writeResult has to produce that layout.
                    ParcelWriter.writeResult(reply, result, bitmap);
                    return true;
                case TRANSACTION_registerListener:
                    data.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    // asInterface turns the caller's binder into a local listener or an
                    // EmvListenerProxy, and a null binder becomes a null listener. Reply stays
                    // empty because the proxy sends this one-way.
                    registerListener(EmvListener.EmvListenerStub.asInterface(data.readStrongBinder()));
                    return true;
                case TRANSACTION_getState:
                    data.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    result = getState();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_setConfig:
                    data.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    // A leading 0 stands for a null config, matching the 1 or 0 marker that the
                    // proxy's setConfig writes first.
                    result = setConfig(data.readInt() != 0 ? ParcelableConfig.CREATOR.createFromParcel(data) : null);

                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_getKernelVersion:
                    data.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    result = getKernelVersion();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_loadCapks:
                    data.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    // createStringArrayList rebuilds the list the proxy wrote with
                    // writeStringList, and a null list arrives as null.
                    result = loadCapks(data.createStringArrayList());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_loadAids:
                    data.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    result = loadAids(data.createStringArrayList());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_readData:
                    data.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    result = readData(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_writeData:
                    // writeData breaks out here; its token check and call follow the switch.
                    break;
            }
            data.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
            // index is read before tag, the order the proxy writes them.
            int result = writeData(data.readInt(), data.readString());

            reply.writeNoException();
            reply.writeInt(result);
            return true;
        }

        public static class EmvOptProxy
                implements EmvOpt {
            /**
             * Static, so it is shared by every proxy in the process and set only through
             * setDefaultImpl.
             */
            public static EmvOpt sDefaultImpl;
            /**
             * The remote binder all calls go to. asBinder returns it, so the proxy can be passed
             * on as a binder.
             */
            public IBinder mRemote;

            public EmvOptProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public String getInterfaceDescriptor() {
                return "com.sunmi.pay.hardware.aidl.emv.EMVOpt";
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public int writeData(int index, String tag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    data.writeInt(index);
                    data.writeString(tag);
                    // The fallback runs only when transact returns false and an impl is set.
                    // Otherwise readException rethrows any exception the serving side reported,
                    // before the int result is read.
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_writeData, data, reply, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().writeData(index, tag);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Both pooled parcels are recycled in finally, whether the call returns, falls
                    // back or throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int readData(int index, String tag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    data.writeInt(index);
                    data.writeString(tag);
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_readData, data, reply, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().readData(index, tag);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int loadAids(List<String> aids) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    data.writeStringList(aids);
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_loadAids, data, reply, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().loadAids(aids);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getTagList(int cardType, List<String> tags) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    data.writeInt(cardType);
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_getTagList, data, reply, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().getTagList(cardType, tags);
                    }
                    reply.readException();
                    // cardType is reused to hold the status int. The status is read before the
                    // list because the stub writes it first.
                    cardType = reply.readInt();
                    // readStringList fills the caller's own list object; that is how the names
                    // reach the caller.
                    reply.readStringList(tags);
                    return cardType;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int loadCapks(List<String> capks) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    data.writeStringList(capks);
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_loadCapks, data, reply, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().loadCapks(capks);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getKernelVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_getKernelVersion, data, reply, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().getKernelVersion();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setConfig(ParcelableConfig config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    if (config != null) {
                        // 1 marks a config that follows and 0 marks null. The stub reads this
                        // marker before deciding whether to unparcel.
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_setConfig, data, reply, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().setConfig(config);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_getState, data, reply, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().getState();
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerListener(EmvListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    // Only the binder crosses: for an EmvListenerStub it is the stub itself, for a
                    // proxy it is the remote binder, and for EmvListenerAdapter it is null.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // FLAG_ONEWAY means there is no reply parcel, so no result or remote
                    // exception can be read.
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_registerListener, data, null, IBinder.FLAG_ONEWAY)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        EmvOptStub.getDefaultImpl().registerListener(listener);
                        return;
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public int queryTags(String[] tags, byte[] bitmap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    data.writeStringArray(tags);
                    // bitmap is sent as input, and the same array later receives the returned
                    // bytes.
                    data.writeByteArray(bitmap);
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_queryTags, data, reply, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().queryTags(tags, bitmap);
                    }
                    reply.readException();
                    int _result = reply.readInt();
                    // readByteArray copies into the existing bitmap rather than returning a new
                    // one, so the array passed in carries the output.
                    reply.readByteArray(bitmap);
                    return _result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int transceive(int cardType, byte[] sendData, int recvLen, byte[] recvData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    data.writeInt(cardType);
                    data.writeByteArray(sendData);
                    // recvLen is only forwarded; the length of recvData decides the size of the
                    // buffer the serving side gets.
                    data.writeInt(recvLen);
                    data.writeByteArray(recvData);
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_transceive, data, reply, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().transceive(cardType, sendData, recvLen, recvData);
                    }
                    reply.readException();
                    // cardType is reused to hold the int result, then sendData and recvData are
                    // refilled in place in the order the stub wrote them.
                    cardType = reply.readInt();
                    reply.readByteArray(sendData);
                    reply.readByteArray(recvData);
                    return cardType;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setTimeout(int type, int timeout) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    data.writeInt(type);
                    data.writeInt(timeout);
                    // Sent one-way, so the call returns without waiting for the serving side and
                    // cannot report its failure.
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_setTimeout, data, null, IBinder.FLAG_ONEWAY)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        EmvOptStub.getDefaultImpl().setTimeout(type, timeout);
                        return;
                    }
                } finally {
                    data.recycle();
                }
            }

            @Override
            public int startProcess(int to, CardRequest tlvRequest) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    data.writeInt(to);
                    if (tlvRequest != null) {
                        // The 1 comes before the request's parcel data, and 0 marks null; both
                        // follow to because the stub reads to first.
                        data.writeInt(1);
                        tlvRequest.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_startProcess, data, reply, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().startProcess(to, tlvRequest);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int loadTlvData(byte[] tlv) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    // The TLV bytes travel as one byte array, and a null array arrives as null.
                    data.writeByteArray(tlv);
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_loadTlvData, data, reply, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().loadTlvData(tlv);
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void abort() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    // abort is sent two-way, so the caller blocks until the serving side's abort
                    // returns, and its exceptions surface through readException.
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_abort, data, reply, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        EmvOptStub.getDefaultImpl().abort();
                        return;
                    }
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Every method does nothing, and those with a result return 0, so the adapter reports 0 for
     * every result.
     */
    class EmvOptAdapter implements EmvOpt {
        @Override
        public void abort() throws RemoteException {

        }

        @Override
        public int getKernelVersion() throws RemoteException {
            return 0;
        }

        @Override
        public int getState() throws RemoteException {
            return 0;
        }

        @Override
        public int getTagList(int cardType, List<String> names) throws RemoteException {
            return 0;
        }

        @Override
        public int loadAids(List<String> aids) throws RemoteException {
            return 0;
        }

        @Override
        public int loadCapks(List<String> capks) throws RemoteException {
            return 0;
        }

        @Override
        public int loadTlvData(byte[] data) throws RemoteException {
            return 0;
        }

        @Override
        public int queryTags(String[] tags, byte[] data) throws RemoteException {
            return 0;
        }

        @Override
        public int readData(int index, String tag) throws RemoteException {
            return 0;
        }

        @Override
        public void registerListener(EmvListener listener) throws RemoteException {

        }

        @Override
        public int setConfig(ParcelableConfig req) throws RemoteException {
            return 0;
        }

        @Override
        public void setTimeout(int type, int timeout) throws RemoteException {

        }

        @Override
        public int startProcess(int to, CardRequest req) throws RemoteException {
            return 0;
        }

        @Override
        public int transceive(int cardType, byte[] cmdData, int respLen, byte[] respData) throws RemoteException {
            return 0;
        }

        @Override
        public int writeData(int index, String tag) throws RemoteException {
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
