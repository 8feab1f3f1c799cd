/*
 * Defines a Binder IPC contract of 56 remote calls, plus the code that carries each call between
 * processes. A client gets an EmvHandler from Stub.asInterface. When the service lives in the same
 * process, that is the service object itself. Otherwise it is a Proxy2, which flattens the
 * arguments into a Parcel, sends them under a numbered transaction code and unpacks the reply. On
 * the service side, Stub.onTransact checks the interface token, reads the arguments back in the
 * same order and calls the abstract method a subclass supplies, then writes an exception header
 * followed by any result. A default implementation stored on Proxy2 for the whole process takes
 * over a call only when the remote side reports its code as unhandled.
 */
package emv4;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.felica.ParcelWriter;

import java.util.List;

/**
 * Every method except asBinder declares RemoteException because a proxy call crosses a process
 * boundary. A caller that received the Stub itself from asInterface sees only what the
 * implementation throws, with no parceling in between.
 */
public interface EmvHandler extends IInterface {

    /**
     * No-op implementation: every void method does nothing, and every other method returns 0,
     * false or null. Being a plain EmvHandler, it can be handed to Stub.setDefaultImpl, so that
     * calls a remote side does not handle yield these neutral values instead of reading an empty
     * reply.
     */
    class DefaultEmvHandler implements EmvHandler {
        public int verifyData(byte[] bArr, byte[] bArr2) throws RemoteException {
            return 0;
        }

        public int getChipState() throws RemoteException {
            return 0;
        }

        public int loadEmvConfig(EmvConfig emvConfig) throws RemoteException {
            return 0;
        }

        public void setAutoMode(boolean enabled) throws RemoteException {
        }

        public int updateParams(ResultListener resultListener, boolean z) throws RemoteException {
            return 0;
        }

        public void setCardType(int cardType) throws RemoteException {
        }

        public void cancel() throws RemoteException {
        }

        public int startCardAction(int i, EmvCallback emvCallback) throws RemoteException {
            return 0;
        }

        public void setKeyParam(KeyParams2 keyParams) throws RemoteException {
        }

        public void sendCommand(int i, Bundle bundle) throws RemoteException {
        }

        public int getReaderType() throws RemoteException {
            return 0;
        }

        public void registerListener(Bundle bundle, EmvListener emvListener) throws RemoteException {
        }

        public int getErrorCode() throws RemoteException {
            return 0;
        }

        public int startOnlineAuth(Bundle bundle, EmvCallback emvCallback) throws RemoteException {
            return 0;
        }

        public void setRetryCount(int retryCount) throws RemoteException {
        }

        public void abort() throws RemoteException {
        }

        public void setOnlineMode(boolean enabled) throws RemoteException {
        }

        public int setPublicKeys(List<KeyParams2> publicKeys) throws RemoteException {
            return 0;
        }

        public boolean isSupported(int i) throws RemoteException {
            return false;
        }

        public void writeTag(int i, String str, byte[] bArr) throws RemoteException {
        }

        public int setEmvConfig(EmvConfig emvConfig, boolean z) throws RemoteException {
            return 0;
        }

        public int startProcess(Bundle bundle, EmvCallback emvCallback) throws RemoteException {
            return 0;
        }

        public void selectSlot(int slot) throws RemoteException {
        }

        public void initialize() throws RemoteException {
        }

        public void setDebugMode(boolean enabled) throws RemoteException {
        }

        /**
         * Having no binder, this object is written as a null binder if it is ever sent through
         * writeStrongBinder by way of asBinder.
         */
        public IBinder asBinder() {
            return null;
        }

        public List<CardData> getCardList() throws RemoteException {
            return null;
        }

        public int getCapabilities() throws RemoteException {
            return 0;
        }

        public void setPinBypass(int pinBypass) throws RemoteException {
        }

        public int setAids(List<AidLengthUtil> aids) throws RemoteException {
            return 0;
        }

        public int startPinEntry(int i, EmvCallback emvCallback) throws RemoteException {
            return 0;
        }

        public List<KeyParams2> getPublicKeys() throws RemoteException {
            return null;
        }

        public void setLanguage(String language) throws RemoteException {
        }

        public byte[] processData(byte[] inputBytes, int i, Bundle bundle) throws RemoteException {
            return null;
        }

        public void destroy() throws RemoteException {
        }

        public List<AidLengthUtil> getAids() throws RemoteException {
            return null;
        }

        public void setMode(int mode) throws RemoteException {
        }

        public int setCardDataForced(CardData cardData, boolean z) throws RemoteException {
            return 0;
        }

        public Bundle getResult(int i, Bundle bundle) throws RemoteException {
            return null;
        }

        public void setMerchantName(String merchantName) throws RemoteException {
        }

        public int setTerminalParams(ResultListener resultListener) throws RemoteException {
            return 0;
        }

        public int getVersion() throws RemoteException {
            return 0;
        }

        public int fetchData(String[] strings, byte[] outBytes, Bundle bundle) throws RemoteException {
            return 0;
        }

        public int getStatus() throws RemoteException {
            return 0;
        }

        public void stopTransaction() throws RemoteException {
        }

        public int setCardData(CardData cardData) throws RemoteException {
            return 0;
        }

        public void setAidParam(AidLengthUtil aidLengthUtil) throws RemoteException {
        }

        public int verifyCert(byte[] cert) throws RemoteException {
            return 0;
        }

        public void setTerminalInfo(byte[] pinBlock) throws RemoteException {
        }

        public int setConfig(Bundle bundle) throws RemoteException {
            return 0;
        }

        public int setTerminalData(byte[] terminalData) throws RemoteException {
            return 0;
        }

        public int setTransactionParams(AidParams aidParams) throws RemoteException {
            return 0;
        }

        public void resetState() throws RemoteException {
        }

        public int setIssuerData(byte[] issuerData) throws RemoteException {
            return 0;
        }

        public void sendMessage(int i, Bundle bundle) throws RemoteException {
        }

        public void setPollTimeout(int timeout) throws RemoteException {
        }

        public void setTimeout(int timeout) throws RemoteException {
        }
    }

    abstract class Stub extends Binder implements EmvHandler {
        /**
         * Interface token written first into every request and checked by enforceInterface on the
         * receiving side. attachInterface and queryLocalInterface also key on it, so both
         * processes must use the identical string or every call is refused.
         */
        public static final String DESCRIPTOR = "com.morefun.yapi.emv.EmvHandler";
        /**
         * Transaction codes are the wire contract between Proxy2 and onTransact. Renumbering one
         * breaks peers built against the current numbers.
         */
        public static final int TRANSACTION_abort = 31;
        public static final int TRANSACTION_cancel = 34;
        public static final int TRANSACTION_destroy = 56;
        public static final int TRANSACTION_fetchData = 28;
        public static final int TRANSACTION_getAids = 10;
        public static final int TRANSACTION_getCapabilities = 51;
        public static final int TRANSACTION_getCardList = 43;
        public static final int TRANSACTION_getChipState = 52;
        public static final int TRANSACTION_getErrorCode = 44;
        public static final int TRANSACTION_getPublicKeys = 9;
        public static final int TRANSACTION_getReaderType = 47;
        public static final int TRANSACTION_getResult = 33;
        public static final int TRANSACTION_getStatus = 14;
        public static final int TRANSACTION_getVersion = 46;
        public static final int TRANSACTION_initialize = 8;
        public static final int TRANSACTION_isSupported = 29;
        public static final int TRANSACTION_loadEmvConfig = 54;
        public static final int TRANSACTION_processData = 11;
        public static final int TRANSACTION_registerListener = 55;
        public static final int TRANSACTION_resetState = 7;
        public static final int TRANSACTION_sendCommand = 50;
        public static final int TRANSACTION_sendMessage = 20;
        public static final int TRANSACTION_selectSlot = 25;
        public static final int TRANSACTION_setAidParam = 22;
        public static final int TRANSACTION_setAids = 3;
        public static final int TRANSACTION_setAutoMode = 21;
        public static final int TRANSACTION_setCardData = 42;
        public static final int TRANSACTION_setCardDataForced = 41;
        public static final int TRANSACTION_setCardType = 38;
        public static final int TRANSACTION_setConfig = 2;
        public static final int TRANSACTION_setDebugMode = 17;
        public static final int TRANSACTION_setEmvConfig = 53;
        public static final int TRANSACTION_setIssuerData = 6;
        public static final int TRANSACTION_setKeyParam = 23;
        public static final int TRANSACTION_setLanguage = 24;
        public static final int TRANSACTION_setMerchantName = 32;
        public static final int TRANSACTION_setMode = 27;
        public static final int TRANSACTION_setOnlineMode = 19;
        public static final int TRANSACTION_setPinBypass = 40;
        public static final int TRANSACTION_setPollTimeout = 26;
        public static final int TRANSACTION_setPublicKeys = 4;
        public static final int TRANSACTION_setRetryCount = 45;
        public static final int TRANSACTION_setTerminalData = 5;
        public static final int TRANSACTION_setTerminalInfo = 18;
        public static final int TRANSACTION_setTerminalParams = 49;
        public static final int TRANSACTION_setTimeout = 16;
        public static final int TRANSACTION_setTransactionParams = 35;
        public static final int TRANSACTION_startCardAction = 13;
        public static final int TRANSACTION_startOnlineAuth = 37;
        public static final int TRANSACTION_startPinEntry = 15;
        public static final int TRANSACTION_startProcess = 1;
        public static final int TRANSACTION_stopTransaction = 36;
        public static final int TRANSACTION_updateParams = 48;
        public static final int TRANSACTION_verifyCert = 30;
        public static final int TRANSACTION_verifyData = 12;
        public static final int TRANSACTION_writeTag = 39;

        public static class Proxy2 implements EmvHandler {
            /**
             * Static, so one value is shared by every Proxy2 in the process. It is stored only
             * through Stub.setDefaultImpl and read through Stub.getDefaultImpl on the fallback
             * branch of each call.
             */
            public static EmvHandler sDefaultImpl;
            /**
             * Binder of the service side. Every request goes through its transact, and asBinder
             * hands it out unchanged, so a proxy written back into a Parcel refers to the same
             * remote object.
             */
            public IBinder mRemote;

            public Proxy2(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * Returns the same token written into each request, letting callers check which
             * contract this proxy speaks.
             */
            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Sends the bundle flag and bundle, then the callback as a strong binder, which the
             * service wraps with EmvCallback.Stub.asInterface to reach back into this process. A
             * null callback travels as a null binder. Flag 0 makes transact a two-way call that
             * waits for the reply.
             */
            public int startProcess(Bundle bundle, EmvCallback emvCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(emvCallback != null ? emvCallback.asBinder() : null);
                    // transact returns false when the receiving side did not handle this code.
                    // Only then, and only with a default implementation registered, is the call
                    // served locally with the original arguments instead of being read from the
                    // reply. In every other case the reply is read as usual.
                    if (this.mRemote.transact(TRANSACTION_startProcess, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // Rethrows an exception the service recorded in the reply header, so
                        // service-side failures surface here before the int result is read.
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().startProcess(bundle, emvCallback);
                } finally {
                    // The finally block returns both parcels to the pool on every exit, including
                    // when readException throws or the default implementation runs. Neither parcel
                    // may be used after this point.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends only the bundle flag and, when present, the bundle; the service receives null
             * when the flag is 0. The returned int is whatever the service wrote after its
             * exception header.
             */
            public int setConfig(Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(TRANSACTION_setConfig, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().setConfig(bundle);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * writeTypedList writes the list size, or -1 for a null list, followed by each
             * element's own parcel form. The service rebuilds it with createTypedArrayList, so
             * null arrives as null and an empty list as an empty list.
             */
            public int setAids(List<AidLengthUtil> aids) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeTypedList(aids);
                    if (this.mRemote.transact(TRANSACTION_setAids, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().setAids(aids);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same typed-list layout as setAids, built from KeyParams2 elements; the service side
             * decodes them with KeyParams2.CREATOR.
             */
            public int setPublicKeys(List<KeyParams2> publicKeys) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeTypedList(publicKeys);
                    if (this.mRemote.transact(TRANSACTION_setPublicKeys, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().setPublicKeys(publicKeys);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * writeByteArray writes the length and then the bytes, or -1 for null, which
             * createByteArray on the service side turns back into null. Example: a 4-byte array is
             * sent as length 4 plus 4 bytes.
             */
            public int setTerminalData(byte[] terminalData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeByteArray(terminalData);
                    if (this.mRemote.transact(TRANSACTION_setTerminalData, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().setTerminalData(terminalData);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same byte-array layout as setTerminalData. The int result comes back after the
             * exception header.
             */
            public int setIssuerData(byte[] issuerData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeByteArray(issuerData);
                    if (this.mRemote.transact(TRANSACTION_setIssuerData, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().setIssuerData(issuerData);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * A void call still waits for the reply so that readException can surface a
             * service-side failure; nothing else is read. On the fallback branch only the default
             * implementation runs.
             */
            public void resetState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_resetState, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().resetState();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Carries no arguments beyond the token. Like other void calls, it returns once the
             * service has replied, or throws what the service recorded.
             */
            public void initialize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_initialize, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().initialize();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The result is a new list built from the reply with KeyParams2.CREATOR. A null list
             * written by the service comes back as null, not as an empty list.
             */
            public List<KeyParams2> getPublicKeys() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_getPublicKeys, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.createTypedArrayList(KeyParams2.CREATOR);
                    }
                    return Stub.getDefaultImpl().getPublicKeys();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Mirror of getPublicKeys for AidLengthUtil elements. The caller receives a fresh list
             * on each call, not a view of service state.
             */
            public List<AidLengthUtil> getAids() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_getAids, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.createTypedArrayList(AidLengthUtil.CREATOR);
                    }
                    return Stub.getDefaultImpl().getAids();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends the bytes, the int and the bundle flag with the bundle. Because the service
             * writes the bundle back, the bundle acts as an in/out argument while the byte array
             * is returned separately.
             */
            public byte[] processData(byte[] inputBytes, int i, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeByteArray(inputBytes);
                    data.writeInt(i);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(TRANSACTION_processData, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Read order mirrors the service's write order: exception header, returned
                        // bytes, then the bundle flag. When the flag is nonzero, the returned
                        // fields are read into the caller's own Bundle object, so changes show up
                        // in place rather than as a new Bundle.
                        byte[] result = reply.createByteArray();
                        if (reply.readInt() != 0) {
                            bundle.readFromParcel(reply);
                        }
                        reply.recycle();
                        data.recycle();
                        return result;
                    }
                    byte[] result = Stub.getDefaultImpl().processData(inputBytes, i, bundle);
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * The two arrays are written in parameter order, and the service reads them in the
             * same order. Swapping the arguments at either end changes which array the
             * implementation sees first.
             */
            public int verifyData(byte[] bArr, byte[] bArr2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeByteArray(bArr);
                    data.writeByteArray(bArr2);
                    if (this.mRemote.transact(TRANSACTION_verifyData, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().verifyData(bArr, bArr2);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The int goes first and the callback binder second, matching the read order in
             * onTransact.
             */
            public int startCardAction(int i, EmvCallback emvCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(i);
                    data.writeStrongBinder(emvCallback != null ? emvCallback.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_startCardAction, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().startCardAction(i, emvCallback);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Pure query with no arguments: the reply carries the exception header and one int.
             */
            public int getStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_getStatus, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().getStatus();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same layout as startCardAction (int, then callback binder) under its own transaction
             * code.
             */
            public int startPinEntry(int i, EmvCallback emvCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(i);
                    data.writeStrongBinder(emvCallback != null ? emvCallback.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_startPinEntry, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().startPinEntry(i, emvCallback);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The timeout int is passed through unchanged; no range is checked on either side of
             * the call.
             */
            public void setTimeout(int timeout) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(timeout);
                    if (this.mRemote.transact(TRANSACTION_setTimeout, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setTimeout(timeout);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Encodes the boolean as 1 or 0. The service treats any nonzero int as true.
             */
            public void setDebugMode(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    if (this.mRemote.transact(TRANSACTION_setDebugMode, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setDebugMode(enabled);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same byte-array layout as setTerminalData, but the call returns nothing beyond the
             * exception header.
             */
            public void setTerminalInfo(byte[] pinBlock) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeByteArray(pinBlock);
                    if (this.mRemote.transact(TRANSACTION_setTerminalInfo, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setTerminalInfo(pinBlock);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Boolean sent as int 1 or 0, read back as nonzero versus zero.
             */
            public void setOnlineMode(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    if (this.mRemote.transact(TRANSACTION_setOnlineMode, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setOnlineMode(enabled);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The int goes first, then the bundle flag and bundle. Unlike processData, no bundle
             * contents are read back from the reply, so changes the service makes to its copy do
             * not reach the caller.
             */
            public void sendMessage(int i, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(i);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(TRANSACTION_sendMessage, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().sendMessage(i, bundle);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same boolean encoding as setDebugMode and setOnlineMode, under a different code.
             */
            public void setAutoMode(boolean enabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(enabled ? 1 : 0);
                    if (this.mRemote.transact(TRANSACTION_setAutoMode, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setAutoMode(enabled);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * A single nullable parcelable: flag 1 followed by the object's own writeToParcel
             * output, or flag 0 alone, which the service turns into null.
             */
            public void setAidParam(AidLengthUtil aidLengthUtil) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (aidLengthUtil != null) {
                        data.writeInt(1);
                        aidLengthUtil.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(TRANSACTION_setAidParam, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setAidParam(aidLengthUtil);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same nullable-parcelable layout as setAidParam, decoded on the service side with
             * KeyParams2.CREATOR.
             */
            public void setKeyParam(KeyParams2 keyParams) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (keyParams != null) {
                        data.writeInt(1);
                        keyParams.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(TRANSACTION_setKeyParam, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setKeyParam(keyParams);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * writeString carries null as null. The service receives the string exactly as
             * readString returns it.
             */
            public void setLanguage(String language) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(language);
                    if (this.mRemote.transact(TRANSACTION_setLanguage, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setLanguage(language);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The slot int is passed through unchanged; the call returns after the exception
             * header.
             */
            public void selectSlot(int slot) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(slot);
                    if (this.mRemote.transact(TRANSACTION_selectSlot, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().selectSlot(slot);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Int argument passed through unchanged, like setTimeout, under its own code.
             */
            public void setPollTimeout(int timeout) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(timeout);
                    if (this.mRemote.transact(TRANSACTION_setPollTimeout, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setPollTimeout(timeout);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Int argument passed through unchanged; the call returns nothing but the exception
             * header.
             */
            public void setMode(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(mode);
                    if (this.mRemote.transact(TRANSACTION_setMode, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setMode(mode);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * A three-way exchange. The strings go in only, outBytes comes back filled, and the
             * bundle is sent and may be refreshed from the reply, so both outBytes and bundle are
             * in/out arguments.
             */
            public int fetchData(String[] strings, byte[] outBytes, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStringArray(strings);
                    // Only the output buffer's length is sent; the service fills it in the reply
                    if (outBytes == null) {
                        // A length of -1 marks a null buffer, and the service then passes null
                        // rather than allocating one. A zero-length buffer sends 0 and gets back
                        // an empty array.
                        data.writeInt(-1);
                    } else {
                        data.writeInt(outBytes.length);
                    }
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(TRANSACTION_fetchData, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        int result = reply.readInt();
                        // Copies the returned bytes into the caller's array. Parcel.readByteArray
                        // requires the incoming length to equal outBytes.length and throws otherwise.
                        // Example: a 16-byte buffer sends 16, the service side allocates new
                        // byte[16], and 16 bytes return into the original array.
                        reply.readByteArray(outBytes);
                        // When the service echoes its bundle with flag 1, the fields are read into
                        // the caller's own bundle, as in processData.
                        if (reply.readInt() != 0) {
                            bundle.readFromParcel(reply);
                        }
                        reply.recycle();
                        data.recycle();
                        return result;
                    }
                    // On the fallback branch, the default implementation receives the caller's own
                    // outBytes and bundle objects, so it writes into them directly with no parcel
                    // round trip.
                    int result = Stub.getDefaultImpl().fetchData(strings, outBytes, bundle);
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            public boolean isSupported(int i) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(i);
                    boolean supported = false;
                    // The condition is the inverse of the other methods' check, with the same
                    // outcome. The default implementation answers only when the remote did not
                    // handle the code and a default exists; otherwise the reply is read.
                    if (!this.mRemote.transact(TRANSACTION_isSupported, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isSupported(i);
                    }
                    reply.readException();
                    // Any nonzero int from the service means true; zero leaves the result false.
                    if (reply.readInt() != 0) {
                        supported = true;
                    }
                    return supported;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same byte-array-in, int-out layout as setIssuerData.
             */
            public int verifyCert(byte[] cert) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeByteArray(cert);
                    if (this.mRemote.transact(TRANSACTION_verifyCert, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().verifyCert(cert);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * No arguments. As a two-way call, it returns only after the service's onTransact has
             * run abort and written its reply.
             */
            public void abort() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_abort, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().abort();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * String layout as in setLanguage, under its own code.
             */
            public void setMerchantName(String merchantName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(merchantName);
                    if (this.mRemote.transact(TRANSACTION_setMerchantName, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setMerchantName(merchantName);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The bundle here is input only. Its contents are sent, but the caller's object is not
             * updated from the reply.
             */
            public Bundle getResult(int i, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(i);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(TRANSACTION_getResult, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // The result is a new Bundle decoded from the reply when the flag is
                        // nonzero, and null when the service returned null.
                        Bundle result = reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                        reply.recycle();
                        data.recycle();
                        return result;
                    }
                    Bundle result = Stub.getDefaultImpl().getResult(i, bundle);
                    reply.recycle();
                    data.recycle();
                    return result;
                } catch (Throwable t) {
                    reply.recycle();
                    data.recycle();
                    throw t;
                }
            }

            /**
             * No-argument void call, structured like abort under a different code.
             */
            public void cancel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_cancel, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().cancel();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Nullable AidParams, sent with the flag-then-object layout and decoded with
             * AidParams.CREATOR; the int result follows the exception header.
             */
            public int setTransactionParams(AidParams aidParams) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (aidParams != null) {
                        data.writeInt(1);
                        aidParams.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(TRANSACTION_setTransactionParams, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().setTransactionParams(aidParams);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * No-argument void call; waits for the service's reply before returning.
             */
            public void stopTransaction() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_stopTransaction, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().stopTransaction();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same bundle-then-callback layout as startProcess under its own code, so the two can
             * only be told apart by transaction number.
             */
            public int startOnlineAuth(Bundle bundle, EmvCallback emvCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(emvCallback != null ? emvCallback.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_startOnlineAuth, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().startOnlineAuth(bundle, emvCallback);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Int passed through unchanged; the call returns after the exception header.
             */
            public void setCardType(int cardType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(cardType);
                    if (this.mRemote.transact(TRANSACTION_setCardType, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setCardType(cardType);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Written as int, then string, then bytes. onTransact reads them in that order as
             * left-to-right call arguments, so the order must not change at either end.
             */
            public void writeTag(int i, String str, byte[] bArr) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(i);
                    data.writeString(str);
                    data.writeByteArray(bArr);
                    if (this.mRemote.transact(TRANSACTION_writeTag, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().writeTag(i, str, bArr);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Int passed through unchanged, like setCardType.
             */
            public void setPinBypass(int pinBypass) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(pinBypass);
                    if (this.mRemote.transact(TRANSACTION_setPinBypass, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setPinBypass(pinBypass);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The nullable CardData goes first and the boolean second. The service reads the
             * boolean only after decoding the CardData, so the object's parcel form must be read
             * in full for the flag to line up.
             */
            public int setCardDataForced(CardData cardData, boolean z) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (cardData != null) {
                        data.writeInt(1);
                        cardData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(z ? 1 : 0);
                    if (this.mRemote.transact(TRANSACTION_setCardDataForced, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().setCardDataForced(cardData, z);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Single nullable CardData, decoded with CardData.CREATOR; the int result follows.
             */
            public int setCardData(CardData cardData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (cardData != null) {
                        data.writeInt(1);
                        cardData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(TRANSACTION_setCardData, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().setCardData(cardData);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns a fresh list decoded with CardData.CREATOR, or null when the service wrote a
             * null list.
             */
            public List<CardData> getCardList() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_getCardList, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.createTypedArrayList(CardData.CREATOR);
                    }
                    return Stub.getDefaultImpl().getCardList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * No-argument query returning one int after the exception header.
             */
            public int getErrorCode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_getErrorCode, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().getErrorCode();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Int passed through unchanged; the call returns nothing further.
             */
            public void setRetryCount(int retryCount) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(retryCount);
                    if (this.mRemote.transact(TRANSACTION_setRetryCount, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().setRetryCount(retryCount);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * No-argument query returning one int.
             */
            public int getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_getVersion, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().getVersion();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * No-argument query returning one int.
             */
            public int getReaderType() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_getReaderType, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().getReaderType();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * ResultListener is written with writeToParcel as plain parcel data, not as a binder,
             * so the service works on its own decoded copy. The boolean follows the listener.
             */
            public int updateParams(ResultListener resultListener, boolean z) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (resultListener != null) {
                        data.writeInt(1);
                        resultListener.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(z ? 1 : 0);
                    if (this.mRemote.transact(TRANSACTION_updateParams, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().updateParams(resultListener, z);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same nullable ResultListener layout as updateParams, without the trailing boolean.
             */
            public int setTerminalParams(ResultListener resultListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (resultListener != null) {
                        data.writeInt(1);
                        resultListener.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(TRANSACTION_setTerminalParams, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().setTerminalParams(resultListener);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Same int-then-bundle layout as sendMessage; nothing is read back into the caller's
             * bundle.
             */
            public void sendCommand(int i, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(i);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(TRANSACTION_sendCommand, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().sendCommand(i, bundle);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * No-argument query returning one int.
             */
            public int getCapabilities() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_getCapabilities, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().getCapabilities();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * No-argument query returning one int.
             */
            public int getChipState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_getChipState, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().getChipState();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The nullable EmvConfig comes before the boolean. The service decodes the config
             * before it reads the flag, so this order is part of the wire contract.
             */
            public int setEmvConfig(EmvConfig emvConfig, boolean z) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (emvConfig != null) {
                        data.writeInt(1);
                        emvConfig.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(z ? 1 : 0);
                    if (this.mRemote.transact(TRANSACTION_setEmvConfig, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().setEmvConfig(emvConfig, z);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Single nullable EmvConfig in, int out.
             */
            public int loadEmvConfig(EmvConfig emvConfig) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (emvConfig != null) {
                        data.writeInt(1);
                        emvConfig.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (this.mRemote.transact(TRANSACTION_loadEmvConfig, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().loadEmvConfig(emvConfig);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The bundle flag and bundle are followed by the listener as a strong binder, which
             * the service wraps with EmvListener.Stub.asInterface so it can call back into this
             * process.
             */
            public void registerListener(Bundle bundle, EmvListener emvListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(emvListener != null ? emvListener.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_registerListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().registerListener(bundle, emvListener);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * No-argument void call; waits for the service's reply before returning.
             */
            public void destroy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(TRANSACTION_destroy, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().destroy();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * The first non-null value wins for the life of the process. The method returns false and
         * changes nothing when a value is already set or the argument is null, and returns true
         * when it stores the argument. Example: setDefaultImpl(a) returns true, after which
         * setDefaultImpl(b) returns false and a stays in place.
         */
        public static boolean setDefaultImpl(EmvHandler emvHandler) {
            if (Proxy2.sDefaultImpl != null || emvHandler == null) {
                return false;
            }
            Proxy2.sDefaultImpl = emvHandler;
            return true;
        }

        /**
         * Read by each Proxy2 call on its fallback branch. Returns null until setDefaultImpl has
         * stored a value.
         */
        public static EmvHandler getDefaultImpl() {
            return Proxy2.sDefaultImpl;
        }

        /**
         * attachInterface records this object under DESCRIPTOR, so queryLocalInterface on the same
         * binder returns it and asInterface can skip the proxy inside the owning process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The Stub is itself the Binder, so a service object written into a Parcel goes as this
         * binder.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * A null binder yields null. A binder whose local interface is an EmvHandler is returned
         * as that object, so calls go direct with no parceling. Any other binder is wrapped in a
         * new Proxy2 on each call.
         */
        public static EmvHandler asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof EmvHandler)) {
                return new Proxy2(binder);
            }
            return (EmvHandler) localInterface;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every code except INTERFACE_TRANSACTION goes through the switch; a descriptor query
            // skips it and is answered after the switch.
            if (code != INTERFACE_TRANSACTION) {
                // These defaults are shared by all cases, and each case assigns at most the ones
                // it needs. An absent flag therefore leaves the argument null or false, as the
                // proxy intended by writing 0.
                boolean flag = false;
                KeyParams2 keyParams = null;
                ResultListener resultListener = null;
                CardData cardData = null;
                AidParams aidParams = null;
                EmvConfig emvConfig = null;
                AidLengthUtil aidLengthUtil = null;
                Bundle bundle = null;
                switch (code) {
                    case TRANSACTION_startProcess:
                        // Each case first checks the token the proxy wrote; enforceInterface
                        // throws when it does not match DESCRIPTOR, before any argument is read.
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        // The callback binder is read after the bundle because the proxy wrote it
                        // after the bundle. The implementation's int is written only after
                        // writeNoException, so the proxy's readException sees a clean header.
                        int startProcess = startProcess(bundle, EmvCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(startProcess);
                        return true;
                    case TRANSACTION_setConfig:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        int config = setConfig(bundle);
                        reply.writeNoException();
                        reply.writeInt(config);
                        return true;
                    case TRANSACTION_setAids:
                        data.enforceInterface(DESCRIPTOR);
                        // createTypedArrayList returns null for a list written as null, so the
                        // implementation must accept a null list.
                        int aids = setAids(data.createTypedArrayList(AidLengthUtil.CREATOR));
                        reply.writeNoException();
                        reply.writeInt(aids);
                        return true;
                    case TRANSACTION_setPublicKeys:
                        data.enforceInterface(DESCRIPTOR);
                        int publicKeys = setPublicKeys(data.createTypedArrayList(KeyParams2.CREATOR));
                        reply.writeNoException();
                        reply.writeInt(publicKeys);
                        return true;
                    case TRANSACTION_setTerminalData:
                        data.enforceInterface(DESCRIPTOR);
                        int terminalData = setTerminalData(data.createByteArray());
                        reply.writeNoException();
                        reply.writeInt(terminalData);
                        return true;
                    case TRANSACTION_setIssuerData:
                        data.enforceInterface(DESCRIPTOR);
                        int issuerData = setIssuerData(data.createByteArray());
                        reply.writeNoException();
                        reply.writeInt(issuerData);
                        return true;
                    case TRANSACTION_resetState:
                        data.enforceInterface(DESCRIPTOR);
                        resetState();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_initialize:
                        data.enforceInterface(DESCRIPTOR);
                        initialize();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getPublicKeys:
                        data.enforceInterface(DESCRIPTOR);
                        List<KeyParams2> publicKeyList = getPublicKeys();
                        reply.writeNoException();
                        // writeTypedList writes -1 for a null result, which the proxy's
                        // createTypedArrayList turns back into null.
                        reply.writeTypedList(publicKeyList);
                        return true;
                    case TRANSACTION_getAids:
                        data.enforceInterface(DESCRIPTOR);
                        List<AidLengthUtil> aidList = getAids();
                        reply.writeNoException();
                        reply.writeTypedList(aidList);
                        return true;
                    // The bundle is decoded, handed to the implementation, and then written back
                    // with flag 1, the return-value write flag, so any changes the implementation
                    // made reach the proxy, which reads them into the caller's bundle.
                    case TRANSACTION_processData:
                        data.enforceInterface(DESCRIPTOR);
                        byte[] inputBytes = data.createByteArray();
                        int processArg = data.readInt();
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        byte[] processData = processData(inputBytes, processArg, bundle);
                        reply.writeNoException();
                        reply.writeByteArray(processData);
                        if (bundle != null) {
                            reply.writeInt(1);
                            bundle.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_verifyData:
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, so the first createByteArray
                        // yields the first array the proxy wrote.
                        int verifyData = verifyData(data.createByteArray(), data.createByteArray());
                        reply.writeNoException();
                        reply.writeInt(verifyData);
                        return true;
                    case TRANSACTION_startCardAction:
                        data.enforceInterface(DESCRIPTOR);
                        // readInt runs before readStrongBinder, matching the proxy's
                        // int-then-binder order.
                        int startCardAction = startCardAction(data.readInt(), EmvCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(startCardAction);
                        return true;
                    case TRANSACTION_getStatus:
                        data.enforceInterface(DESCRIPTOR);
                        int status = getStatus();
                        reply.writeNoException();
                        reply.writeInt(status);
                        return true;
                    case TRANSACTION_startPinEntry:
                        data.enforceInterface(DESCRIPTOR);
                        int startPinEntry = startPinEntry(data.readInt(), EmvCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(startPinEntry);
                        return true;
                    case TRANSACTION_setTimeout:
                        data.enforceInterface(DESCRIPTOR);
                        setTimeout(data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setDebugMode:
                        data.enforceInterface(DESCRIPTOR);
                        // Any nonzero int means true. Example: the proxy sends 1 for true and 0
                        // for false, and 0 leaves flag at its false default.
                        if (data.readInt() != 0) {
                            flag = true;
                        }
                        setDebugMode(flag);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setTerminalInfo:
                        data.enforceInterface(DESCRIPTOR);
                        setTerminalInfo(data.createByteArray());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setOnlineMode:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            flag = true;
                        }
                        setOnlineMode(flag);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_sendMessage:
                        data.enforceInterface(DESCRIPTOR);
                        // The int is read into a local before the bundle flag because the proxy
                        // wrote it first. Reading the flag first would misalign every later field.
                        int messageArg = data.readInt();
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        sendMessage(messageArg, bundle);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setAutoMode:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            flag = true;
                        }
                        setAutoMode(flag);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setAidParam:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            // AidLengthUtil.CREATOR decodes the object only when the proxy's flag
                            // is nonzero; otherwise the implementation receives null.
                            aidLengthUtil = AidLengthUtil.CREATOR.createFromParcel(data);
                        }
                        setAidParam(aidLengthUtil);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setKeyParam:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            keyParams = KeyParams2.CREATOR.createFromParcel(data);
                        }
                        setKeyParam(keyParams);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setLanguage:
                        data.enforceInterface(DESCRIPTOR);
                        setLanguage(data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_selectSlot:
                        data.enforceInterface(DESCRIPTOR);
                        selectSlot(data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setPollTimeout:
                        data.enforceInterface(DESCRIPTOR);
                        setPollTimeout(data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setMode:
                        data.enforceInterface(DESCRIPTOR);
                        setMode(data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_fetchData:
                        data.enforceInterface(DESCRIPTOR);
                        // createStringArray returns null when the proxy wrote a null array.
                        String[] strings = data.createStringArray();
                        int outLength = data.readInt();
                        // Allocates the output buffer at the length the proxy sent. Example: -1
                        // gives null, 0 gives an empty array, and 32 gives a zeroed 32-byte array
                        // for the implementation to fill.
                        byte[] outBytes = outLength < 0 ? null : new byte[outLength];
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        int fetchData = fetchData(strings, outBytes, bundle);
                        // The proxy reads, in this order, an exception header, the int result and
                        // the byte array, and then the bundle flag written just below. Whatever
                        // this call writes must follow that layout.
                        ParcelWriter.writeResult(reply, fetchData, outBytes);
                        if (bundle != null) {
                            reply.writeInt(1);
                            // The bundle goes back only when one was sent, and it is written with
                            // the return-value flag so the proxy can refresh the caller's bundle.
                            bundle.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_isSupported:
                        data.enforceInterface(DESCRIPTOR);
                        boolean isSupported = isSupported(data.readInt());
                        reply.writeNoException();
                        // The boolean is sent as 1 or 0, and the proxy treats any nonzero int as
                        // true.
                        reply.writeInt(isSupported ? 1 : 0);
                        return true;
                    case TRANSACTION_verifyCert:
                        data.enforceInterface(DESCRIPTOR);
                        int verifyCert = verifyCert(data.createByteArray());
                        reply.writeNoException();
                        reply.writeInt(verifyCert);
                        return true;
                    case TRANSACTION_abort:
                        data.enforceInterface(DESCRIPTOR);
                        abort();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setMerchantName:
                        data.enforceInterface(DESCRIPTOR);
                        setMerchantName(data.readString());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getResult:
                        data.enforceInterface(DESCRIPTOR);
                        int resultArg = data.readInt();
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        // The returned Bundle may be null, which is sent as flag 0 so the proxy
                        // returns null rather than an empty Bundle.
                        Bundle result = getResult(resultArg, bundle);
                        reply.writeNoException();
                        if (result != null) {
                            reply.writeInt(1);
                            result.writeToParcel(reply, 1);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_cancel:
                        data.enforceInterface(DESCRIPTOR);
                        cancel();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setTransactionParams:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            aidParams = AidParams.CREATOR.createFromParcel(data);
                        }
                        int transactionParams = setTransactionParams(aidParams);
                        reply.writeNoException();
                        reply.writeInt(transactionParams);
                        return true;
                    case TRANSACTION_stopTransaction:
                        data.enforceInterface(DESCRIPTOR);
                        stopTransaction();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_startOnlineAuth:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        int startOnlineAuth = startOnlineAuth(bundle, EmvCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(startOnlineAuth);
                        return true;
                    case TRANSACTION_setCardType:
                        data.enforceInterface(DESCRIPTOR);
                        setCardType(data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_writeTag:
                        data.enforceInterface(DESCRIPTOR);
                        writeTag(data.readInt(), data.readString(), data.createByteArray());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setPinBypass:
                        data.enforceInterface(DESCRIPTOR);
                        setPinBypass(data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setCardDataForced:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            cardData = CardData.CREATOR.createFromParcel(data);
                        }
                        // The boolean is read only after the whole CardData has been decoded,
                        // matching the proxy's write order.
                        if (data.readInt() != 0) {
                            flag = true;
                        }
                        int cardDataForced = setCardDataForced(cardData, flag);
                        reply.writeNoException();
                        reply.writeInt(cardDataForced);
                        return true;
                    case TRANSACTION_setCardData:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            cardData = CardData.CREATOR.createFromParcel(data);
                        }
                        int cardDataResult = setCardData(cardData);
                        reply.writeNoException();
                        reply.writeInt(cardDataResult);
                        return true;
                    case TRANSACTION_getCardList:
                        data.enforceInterface(DESCRIPTOR);
                        List<CardData> cardList = getCardList();
                        reply.writeNoException();
                        reply.writeTypedList(cardList);
                        return true;
                    case TRANSACTION_getErrorCode:
                        data.enforceInterface(DESCRIPTOR);
                        int errorCode = getErrorCode();
                        reply.writeNoException();
                        reply.writeInt(errorCode);
                        return true;
                    case TRANSACTION_setRetryCount:
                        data.enforceInterface(DESCRIPTOR);
                        setRetryCount(data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getVersion:
                        data.enforceInterface(DESCRIPTOR);
                        int version = getVersion();
                        reply.writeNoException();
                        reply.writeInt(version);
                        return true;
                    case TRANSACTION_getReaderType:
                        data.enforceInterface(DESCRIPTOR);
                        int readerType = getReaderType();
                        reply.writeNoException();
                        reply.writeInt(readerType);
                        return true;
                    case TRANSACTION_updateParams:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            resultListener = ResultListener.CREATOR.createFromParcel(data);
                        }
                        // readInt for the boolean runs after the listener has been decoded,
                        // because it sits inside the call expression that follows the if block.
                        int updateParams = updateParams(resultListener, data.readInt() != 0);
                        reply.writeNoException();
                        reply.writeInt(updateParams);
                        return true;
                    case TRANSACTION_setTerminalParams:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            resultListener = ResultListener.CREATOR.createFromParcel(data);
                        }
                        int terminalParams = setTerminalParams(resultListener);
                        reply.writeNoException();
                        reply.writeInt(terminalParams);
                        return true;
                    case TRANSACTION_sendCommand:
                        data.enforceInterface(DESCRIPTOR);
                        int commandArg = data.readInt();
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        sendCommand(commandArg, bundle);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getCapabilities:
                        data.enforceInterface(DESCRIPTOR);
                        int capabilities = getCapabilities();
                        reply.writeNoException();
                        reply.writeInt(capabilities);
                        return true;
                    case TRANSACTION_getChipState:
                        data.enforceInterface(DESCRIPTOR);
                        int chipState = getChipState();
                        reply.writeNoException();
                        reply.writeInt(chipState);
                        return true;
                    case TRANSACTION_setEmvConfig:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            emvConfig = EmvConfig.CREATOR.createFromParcel(data);
                        }
                        // As in updateParams, the boolean is read after the parcelable has been
                        // decoded, inline in the call.
                        int emvConfigResult = setEmvConfig(emvConfig, data.readInt() != 0);
                        reply.writeNoException();
                        reply.writeInt(emvConfigResult);
                        return true;
                    case TRANSACTION_loadEmvConfig:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            emvConfig = EmvConfig.CREATOR.createFromParcel(data);
                        }
                        int loadEmvConfig = loadEmvConfig(emvConfig);
                        reply.writeNoException();
                        reply.writeInt(loadEmvConfig);
                        return true;
                    case TRANSACTION_registerListener:
                        data.enforceInterface(DESCRIPTOR);
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        // The listener binder is read after the bundle, matching the proxy's write
                        // order.
                        registerListener(bundle, EmvListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_destroy:
                        data.enforceInterface(DESCRIPTOR);
                        destroy();
                        reply.writeNoException();
                        return true;
                    default:
                        // Codes with no case here go to Binder.onTransact; for such a code the
                        // proxy side sees transact return false and may use the default
                        // implementation.
                        return super.onTransact(code, data, reply, flags);
                }
            }
            // Answers the framework's interface-descriptor query with the same token that
            // enforceInterface checks.
            reply.writeString(DESCRIPTOR);
            return true;
        }
    }

    void abort() throws RemoteException;

    void cancel() throws RemoteException;

    void destroy() throws RemoteException;

    /**
     * Both outBytes and bundle are in/out across the proxy. outBytes must already have the length
     * the caller wants filled, and null means no output buffer.
     */
    int fetchData(String[] strings, byte[] outBytes, Bundle bundle) throws RemoteException;

    List<AidLengthUtil> getAids() throws RemoteException;

    int getCapabilities() throws RemoteException;

    List<CardData> getCardList() throws RemoteException;

    int getChipState() throws RemoteException;

    int getErrorCode() throws RemoteException;

    List<KeyParams2> getPublicKeys() throws RemoteException;

    int getReaderType() throws RemoteException;

    /**
     * The bundle argument is input only; the result is a separate Bundle, or null.
     */
    Bundle getResult(int i, Bundle bundle) throws RemoteException;

    int getStatus() throws RemoteException;

    int getVersion() throws RemoteException;

    void initialize() throws RemoteException;

    /**
     * Over the proxy, the answer travels as an int, with any nonzero value meaning true.
     */
    boolean isSupported(int i) throws RemoteException;

    int loadEmvConfig(EmvConfig emvConfig) throws RemoteException;

    /**
     * The bundle argument is in/out across the proxy, while the returned array is separate from
     * it.
     */
    byte[] processData(byte[] inputBytes, int i, Bundle bundle) throws RemoteException;

    /**
     * The listener crosses processes as a binder, so calls on it from the service run back in the
     * registering process.
     */
    void registerListener(Bundle bundle, EmvListener emvListener) throws RemoteException;

    void resetState() throws RemoteException;

    void sendCommand(int i, Bundle bundle) throws RemoteException;

    void sendMessage(int i, Bundle bundle) throws RemoteException;

    void selectSlot(int slot) throws RemoteException;

    void setAidParam(AidLengthUtil aidLengthUtil) throws RemoteException;

    int setAids(List<AidLengthUtil> aids) throws RemoteException;

    void setAutoMode(boolean enabled) throws RemoteException;

    int setCardData(CardData cardData) throws RemoteException;

    /**
     * The CardData may be null; the boolean is always sent after it.
     */
    int setCardDataForced(CardData cardData, boolean z) throws RemoteException;

    void setCardType(int cardType) throws RemoteException;

    int setConfig(Bundle bundle) throws RemoteException;

    void setDebugMode(boolean enabled) throws RemoteException;

    int setEmvConfig(EmvConfig emvConfig, boolean z) throws RemoteException;

    int setIssuerData(byte[] issuerData) throws RemoteException;

    void setKeyParam(KeyParams2 keyParams) throws RemoteException;

    void setLanguage(String language) throws RemoteException;

    void setMerchantName(String merchantName) throws RemoteException;

    void setMode(int mode) throws RemoteException;

    void setOnlineMode(boolean enabled) throws RemoteException;

    void setPinBypass(int pinBypass) throws RemoteException;

    void setPollTimeout(int timeout) throws RemoteException;

    int setPublicKeys(List<KeyParams2> publicKeys) throws RemoteException;

    void setRetryCount(int retryCount) throws RemoteException;

    int setTerminalData(byte[] terminalData) throws RemoteException;

    void setTerminalInfo(byte[] pinBlock) throws RemoteException;

    /**
     * ResultListener crosses the boundary as parcel data, not as a binder.
     */
    int setTerminalParams(ResultListener resultListener) throws RemoteException;

    void setTimeout(int timeout) throws RemoteException;

    int setTransactionParams(AidParams aidParams) throws RemoteException;

    int startCardAction(int i, EmvCallback emvCallback) throws RemoteException;

    int startOnlineAuth(Bundle bundle, EmvCallback emvCallback) throws RemoteException;

    int startPinEntry(int i, EmvCallback emvCallback) throws RemoteException;

    int startProcess(Bundle bundle, EmvCallback emvCallback) throws RemoteException;

    void stopTransaction() throws RemoteException;

    /**
     * The listener is sent as parcel data and the boolean follows it on the wire.
     */
    int updateParams(ResultListener resultListener, boolean z) throws RemoteException;

    int verifyCert(byte[] cert) throws RemoteException;

    int verifyData(byte[] bArr, byte[] bArr2) throws RemoteException;

    /**
     * The three arguments are sent in parameter order, and the service reads them back in that
     * same order.
     */
    void writeTag(int i, String str, byte[] bArr) throws RemoteException;
}
