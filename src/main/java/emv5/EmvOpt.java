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

/**
 * Operations of the EMV kernel service. Most calls block until an int result comes back.
 * registerListener and setTimeout are one-way and return before the remote side runs them.
 */
public interface EmvOpt extends IInterface {

    void abort() throws RemoteException;

    int getKernelVersion() throws RemoteException;

    int getState() throws RemoteException;

    /**
     * names is an out parameter. It is filled from the reply, and its earlier contents are
     * replaced.
     */
    int getTagList(int cardType, List<String> names) throws RemoteException;

    int loadAids(List<String> aids) throws RemoteException;

    int loadCapks(List<String> capks) throws RemoteException;

    int loadTlvData(byte[] data) throws RemoteException;

    /**
     * data is overwritten in place with the array that comes back in the reply.
     */
    int queryTags(String[] tags, byte[] data) throws RemoteException;

    int readData(int index, String tag) throws RemoteException;

    void registerListener(EmvListener listener) throws RemoteException;

    int setConfig(ParcelableConfig req) throws RemoteException;

    void setTimeout(int type, int timeout) throws RemoteException;

    int startProcess(int to, CardRequest req) throws RemoteException;

    /**
     * cmdData and respData are both overwritten in place from the reply. Their lengths must equal
     * those of the arrays the remote side writes back.
     */
    int transceive(int cardType, byte[] cmdData, int respLen, byte[] respData) throws RemoteException;

    int writeData(int index, String tag) throws RemoteException;

    abstract class EmvOptStub extends Binder implements EmvOpt {
        public static final String DESCRIPTOR = "com.sunmi.pay.hardware.aidl.emv.EMVOpt";
        /**
         * These are the wire codes. onTransact matches literals, so a change here needs the same
         * change in the switch and on the remote side.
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
            attachInterface(this, "com.sunmi.pay.hardware.aidl.emv.EMVOpt");
        }

        /**
         * A null binder gives null. A same-process object answering the descriptor is returned
         * without parceling; anything else gets a proxy.
         */
        public static EmvOpt asInterface(IBinder paramIBinder) {
            if (paramIBinder == null) {
                return null;
            }
            IInterface localIInterface = paramIBinder.queryLocalInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
            if ((localIInterface != null) && ((localIInterface instanceof EmvOpt))) {
                return (EmvOpt) localIInterface;
            }
            return new EmvOptProxy(paramIBinder);
        }

        /**
         * Only the first non-null implementation is stored. Any later call returns false.
         */
        public static boolean setDefaultImpl(EmvOpt paramEMVOpt) {
            if ((EmvOptProxy.sDefaultImpl == null) && (paramEMVOpt != null)) {
                EmvOptProxy.sDefaultImpl = paramEMVOpt;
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
        public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
                throws RemoteException {
            switch (paramInt1) {
                default:
                    return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
                // This value is IBinder.INTERFACE_TRANSACTION. The reply carries the descriptor so
                // a peer can verify the interface.
                case INTERFACE_TRANSACTION:
                    paramParcel2.writeString("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    return true;
                // This call is two-way even though it returns nothing. The reply holds only the
                // exception header, which the proxy reads.
                case TRANSACTION_abort:
                    paramParcel1.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    abort();
                    paramParcel2.writeNoException();
                    return true;
                case TRANSACTION_loadTlvData:
                    paramParcel1.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    int result = loadTlvData(paramParcel1.createByteArray());
                    paramParcel2.writeNoException();
                    paramParcel2.writeInt(result);
                    return true;
                case TRANSACTION_startProcess:
                    paramParcel1.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    // Java evaluates arguments left to right. The first readInt is therefore "to",
                    // and the second is the null marker; a non-zero marker means a CardRequest
                    // follows.
                    result = startProcess(paramParcel1.readInt(), paramParcel1.readInt() != 0 ? CardRequest.CREATOR.createFromParcel(paramParcel1) : null);

                    paramParcel2.writeNoException();
                    paramParcel2.writeInt(result);
                    return true;
                // One-way, so no reply is written. Left-to-right evaluation delivers the ints as
                // type, then timeout.
                case TRANSACTION_setTimeout:
                    paramParcel1.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    setTimeout(paramParcel1.readInt(), paramParcel1.readInt());
                    return true;
                case TRANSACTION_getTagList:
                    paramParcel1.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    int cardType = paramParcel1.readInt();
                    // The service fills this fresh list. It is written after the result, which is
                    // the order the proxy reads them back.
                    List<String> tagList = new ArrayList<>();
                    result = getTagList(cardType, tagList);
                    paramParcel2.writeNoException();
                    paramParcel2.writeInt(result);
                    paramParcel2.writeStringList(tagList);
                    return true;
                case TRANSACTION_transceive:
                    paramParcel1.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    cardType = paramParcel1.readInt();
                    // Both arrays are written back after the result, send buffer first. Any change
                    // the service makes to either array therefore reaches the caller.
                    byte[] sendData = paramParcel1.createByteArray();
                    int recvLen = paramParcel1.readInt();
                    byte[] recvData = paramParcel1.createByteArray();
                    result = transceive(cardType, sendData, recvLen, recvData);
                    paramParcel2.writeNoException();
                    paramParcel2.writeInt(result);
                    paramParcel2.writeByteArray(sendData);
                    paramParcel2.writeByteArray(recvData);
                    return true;
                case TRANSACTION_queryTags:
                    paramParcel1.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    String[] tags = paramParcel1.createStringArray();
                    byte[] data = paramParcel1.createByteArray();
                    result = queryTags(tags, data);
                    // The proxy reads an exception header, then the int result, then the array.
                    // This writer must produce exactly that order.
                    ParcelWriter.writeResult(paramParcel2, result, data);
                    return true;
                case TRANSACTION_registerListener:
                    paramParcel1.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    // One-way, so no reply is written. A null binder from the caller reaches
                    // registerListener as null.
                    registerListener(EmvListener.EmvListenerStub.asInterface(paramParcel1.readStrongBinder()));
                    return true;
                case TRANSACTION_getState:
                    paramParcel1.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    result = getState();
                    paramParcel2.writeNoException();
                    paramParcel2.writeInt(result);
                    return true;
                case TRANSACTION_setConfig:
                    paramParcel1.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    // A zero marker means no config was sent, and setConfig receives null.
                    result = setConfig(paramParcel1.readInt() != 0 ? ParcelableConfig.CREATOR.createFromParcel(paramParcel1) : null);

                    paramParcel2.writeNoException();
                    paramParcel2.writeInt(result);
                    return true;
                case TRANSACTION_getKernelVersion:
                    paramParcel1.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    result = getKernelVersion();
                    paramParcel2.writeNoException();
                    paramParcel2.writeInt(result);
                    return true;
                case TRANSACTION_loadCapks:
                    paramParcel1.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    result = loadCapks(paramParcel1.createStringArrayList());
                    paramParcel2.writeNoException();
                    paramParcel2.writeInt(result);
                    return true;
                case TRANSACTION_loadAids:
                    paramParcel1.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    result = loadAids(paramParcel1.createStringArrayList());
                    paramParcel2.writeNoException();
                    paramParcel2.writeInt(result);
                    return true;
                case TRANSACTION_readData:
                    paramParcel1.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    result = readData(paramParcel1.readInt(), paramParcel1.readString());
                    paramParcel2.writeNoException();
                    paramParcel2.writeInt(result);
                    return true;
                // Code 1 (writeData) breaks out of the switch and is handled below it.
                case TRANSACTION_writeData:
                    break;
            }
            paramParcel1.enforceInterface("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
            int result = writeData(paramParcel1.readInt(), paramParcel1.readString());

            paramParcel2.writeNoException();
            paramParcel2.writeInt(result);
            return true;
        }

        /**
         * Client side. Each two-way call fills a request parcel, transacts with flags 0, and reads
         * the exception header before the result. The order of writes here must match the order of
         * reads in onTransact.
         */
        public static class EmvOptProxy
                implements EmvOpt {
            public static EmvOpt sDefaultImpl;
            public IBinder mRemote;

            public EmvOptProxy(IBinder paramIBinder) {
                this.mRemote = paramIBinder;
            }

            public String getInterfaceDescriptor() {
                return "com.sunmi.pay.hardware.aidl.emv.EMVOpt";
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public int writeData(int index, String data) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    localParcel1.writeInt(index);
                    localParcel1.writeString(data);
                    // The default implementation is used only when transact returns false and one
                    // is set. Otherwise readException rethrows any error the service reported.
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_writeData, localParcel1, localParcel2, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().writeData(index, data);
                    }
                    localParcel2.readException();
                    return localParcel2.readInt();
                } finally {
                    // Both parcels go back to the pool on every path, including the fallback and
                    // exceptions.
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public int readData(int index, String data) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    localParcel1.writeInt(index);
                    localParcel1.writeString(data);
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_readData, localParcel1, localParcel2, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().readData(index, data);
                    }
                    localParcel2.readException();
                    return localParcel2.readInt();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public int loadAids(List<String> aids) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    localParcel1.writeStringList(aids);
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_loadAids, localParcel1, localParcel2, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().loadAids(aids);
                    }
                    localParcel2.readException();
                    return localParcel2.readInt();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public int getTagList(int cardType, List<String> tags) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    localParcel1.writeInt(cardType);
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_getTagList, localParcel1, localParcel2, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().getTagList(cardType, tags);
                    }
                    localParcel2.readException();
                    // From here on, cardType holds the result.
                    cardType = localParcel2.readInt();
                    // readStringList rewrites the caller's list to match the reply, adding or
                    // removing entries. tags must therefore be non-null and modifiable.
                    localParcel2.readStringList(tags);
                    return cardType;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public int loadCapks(List<String> capks) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    localParcel1.writeStringList(capks);
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_loadCapks, localParcel1, localParcel2, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().loadCapks(capks);
                    }
                    localParcel2.readException();
                    return localParcel2.readInt();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public int getKernelVersion() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_getKernelVersion, localParcel1, localParcel2, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().getKernelVersion();
                    }
                    localParcel2.readException();
                    return localParcel2.readInt();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public int setConfig(ParcelableConfig config) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    // Null marker: 1 followed by the config, or 0 alone. onTransact reads this
                    // same int to decide which it got.
                    if (config != null) {
                        localParcel1.writeInt(1);
                        config.writeToParcel(localParcel1, 0);
                    } else {
                        localParcel1.writeInt(0);
                    }
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_setConfig, localParcel1, localParcel2, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().setConfig(config);
                    }
                    localParcel2.readException();
                    return localParcel2.readInt();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public int getState() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_getState, localParcel1, localParcel2, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().getState();
                    }
                    localParcel2.readException();
                    return localParcel2.readInt();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public void registerListener(EmvListener listener) throws RemoteException {
                Parcel localParcel = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    // A null listener, or one whose asBinder returns null, is sent as a null
                    // binder.
                    localParcel.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // FLAG_ONEWAY means there is no reply parcel, so no result or remote
                    // exception can be read.
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_registerListener, localParcel, null, IBinder.FLAG_ONEWAY)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        EmvOptStub.getDefaultImpl().registerListener(listener);
                        return;
                    }
                } finally {
                    localParcel.recycle();
                }
            }

            @Override
            public int queryTags(String[] tags, byte[] bitmap) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    localParcel1.writeStringArray(tags);
                    localParcel1.writeByteArray(bitmap);
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_queryTags, localParcel1, localParcel2, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().queryTags(tags, bitmap);
                    }
                    localParcel2.readException();
                    int _result = localParcel2.readInt();
                    // readByteArray fills bitmap in place. It throws if the reply array's length
                    // differs from bitmap's.
                    localParcel2.readByteArray(bitmap);
                    return _result;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public int transceive(int cardType, byte[] sendData, int recvLen, byte[] recvData) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    localParcel1.writeInt(cardType);
                    localParcel1.writeByteArray(sendData);
                    localParcel1.writeInt(recvLen);
                    localParcel1.writeByteArray(recvData);
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_transceive, localParcel1, localParcel2, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().transceive(cardType, sendData, recvLen, recvData);
                    }
                    localParcel2.readException();
                    cardType = localParcel2.readInt();
                    // The arrays come back in the order written, sendData then recvData. Each must
                    // already have the length the service writes, or readByteArray throws.
                    localParcel2.readByteArray(sendData);
                    localParcel2.readByteArray(recvData);
                    return cardType;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public void setTimeout(int type, int timeout) throws RemoteException {
                Parcel localParcel = Parcel.obtain();
                try {
                    localParcel.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    localParcel.writeInt(type);
                    localParcel.writeInt(timeout);
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_setTimeout, localParcel, null, IBinder.FLAG_ONEWAY)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        EmvOptStub.getDefaultImpl().setTimeout(type, timeout);
                        return;
                    }
                } finally {
                    localParcel.recycle();
                }
            }

            @Override
            public int startProcess(int to, CardRequest tlvRequest) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    localParcel1.writeInt(to);
                    // "to" goes before the null marker, which is the order the stub reads them.
                    if (tlvRequest != null) {
                        localParcel1.writeInt(1);
                        tlvRequest.writeToParcel(localParcel1, 0);
                    } else {
                        localParcel1.writeInt(0);
                    }
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_startProcess, localParcel1, localParcel2, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().startProcess(to, tlvRequest);
                    }
                    localParcel2.readException();
                    return localParcel2.readInt();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public int loadTlvData(byte[] tlv) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    localParcel1.writeByteArray(tlv);
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_loadTlvData, localParcel1, localParcel2, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        return EmvOptStub.getDefaultImpl().loadTlvData(tlv);
                    }
                    localParcel2.readException();
                    return localParcel2.readInt();
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }

            @Override
            public void abort() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken("com.sunmi.pay.hardware.aidl.emv.EMVOpt");
                    // abort is two-way, so readException surfaces any failure the service
                    // reported.
                    if ((!this.mRemote.transact(EmvOptStub.TRANSACTION_abort, localParcel1, localParcel2, 0)) &&
                            (EmvOptStub.getDefaultImpl() != null)) {
                        EmvOptStub.getDefaultImpl().abort();
                        return;
                    }
                    localParcel2.readException();
                    return;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }
        }
    }

    /**
     * No-op base for local use. Every int method returns 0 and asBinder returns null, so
     * subclasses override only what they need.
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
