/*
 * Defines the callbacks an EMV card-transaction session reports, and carries them between
 * processes over Android Binder. A caller holding a remote IBinder gets a Proxy from
 * Stub.asInterface. Each Proxy method writes the interface token and its arguments into a Parcel
 * and sends it one-way under a fixed transaction code. In the receiving process, a Stub subclass's
 * onTransact checks the token, reads the arguments back in the same order and invokes the matching
 * callback. When transact reports that a call was not handled, Proxy repeats it on a process-wide
 * default implementation, if one was registered through setDefaultImpl.
 */
package emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import card.SearchHost;

import java.util.List;

/**
 * EMV listener
 */
public interface EmvListener extends IInterface {
    /** Default implementation for EmvListener. */
    class EmvListenerDefault implements EmvListener {

        /**
         * Every method of this class does nothing. It can be registered with Stub.setDefaultImpl
         * to absorb calls the remote side does not handle, or extended to override only the
         * callbacks that matter.
         */
        @Override
        public void onAppSelect(List<SearchHost> appList, boolean isSupport) throws RemoteException {
        }

        @Override
        public void onStart() throws RemoteException {
        }

        @Override
        public void onProgress(int state, int executiveIndex) throws RemoteException {
        }

        @Override
        public void onComplete() throws RemoteException {
        }

        @Override
        public void onError(String error) throws RemoteException {
        }

        @Override
        public void onMessage(String message) throws RemoteException {
        }

        @Override
        public void onTagsUpdated(String[] tags, String[] values) throws RemoteException {
        }

        @Override
        public void onCardInfo(int type, String cardInfo) throws RemoteException {
        }

        @Override
        public void onFinish() throws RemoteException {
        }

        @Override
        public void onCancel() throws RemoteException {
        }

        @Override
        public void onSetTag(int error, String info) throws RemoteException {
        }

        @Override
        public void onTimeout() throws RemoteException {
        }

        @Override
        public void onStop() throws RemoteException {
        }

        @Override
        public void onPinRequest(String s) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            // This object has no Binder behind it, so the result is null; passing it to
            // Stub.asInterface yields null.
            return null;
        }
    }

    /**
     * Across processes, appList travels as a typed Parcelable list of SearchHost, and isSupport as
     * an int: 1 for true, 0 for false.
     */
    void onAppSelect(List<SearchHost> appList, boolean isSupport) throws RemoteException;

    void onStart() throws RemoteException;

    /**
     * The two ints are sent as state, then executiveIndex; onTransact reads them in that same
     * order, so writer and reader must stay in step.
     */
    void onProgress(int state, int executiveIndex) throws RemoteException;

    void onComplete() throws RemoteException;

    void onError(String error) throws RemoteException;

    void onMessage(String message) throws RemoteException;

    /**
     * The two arrays go over the wire as separate string arrays, tags first; neither side checks
     * that their lengths match.
     */
    void onTagsUpdated(String[] tags, String[] varLens) throws RemoteException;

    /**
     * type is sent as an int ahead of the cardInfo string.
     */
    void onCardInfo(int type, String cardInfo) throws RemoteException;

    void onFinish() throws RemoteException;

    void onCancel() throws RemoteException;

    /**
     * error is sent as an int ahead of the info string.
     */
    void onSetTag(int error, String info) throws RemoteException;

    void onTimeout() throws RemoteException;

    void onStop() throws RemoteException;

    /**
     * The single string is passed through unchanged; Stub calls it pinResult when it reads it.
     */
    void onPinRequest(String s) throws RemoteException;

    /** Local-side IBinder object stub implementation. */
    abstract class Stub extends Binder implements EmvListener {
        /**
         * Proxy writes this token first into every outgoing Parcel, and enforceInterface checks it
         * in onTransact, so both processes must use the identical string or every call is
         * rejected.
         */
        public static final String DESCRIPTOR = "com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2";
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION and do not follow the order the methods
         * are declared in; onAppSelect is FIRST_CALL_TRANSACTION + 0 and onTagsUpdated is + 13.
         * The peer process must use the same numbers, so changing any code breaks calls with a
         * peer that keeps the old ones.
         */
        public static final int TRANSACTION_onAppSelect = (IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_onMessage = (IBinder.FIRST_CALL_TRANSACTION + 2);
        public static final int TRANSACTION_onProgress = (IBinder.FIRST_CALL_TRANSACTION + 3);
        public static final int TRANSACTION_onStart = (IBinder.FIRST_CALL_TRANSACTION + 4);
        public static final int TRANSACTION_onCardInfo = (IBinder.FIRST_CALL_TRANSACTION + 5);
        public static final int TRANSACTION_onFinish = (IBinder.FIRST_CALL_TRANSACTION + 6);
        public static final int TRANSACTION_onCancel = (IBinder.FIRST_CALL_TRANSACTION + 7);
        public static final int TRANSACTION_onSetTag = (IBinder.FIRST_CALL_TRANSACTION + 8);
        public static final int TRANSACTION_onTimeout = (IBinder.FIRST_CALL_TRANSACTION + 9);
        public static final int TRANSACTION_onPinRequest = (IBinder.FIRST_CALL_TRANSACTION + 10);
        public static final int TRANSACTION_onComplete = (IBinder.FIRST_CALL_TRANSACTION + 11);
        public static final int TRANSACTION_onStop = (IBinder.FIRST_CALL_TRANSACTION + 12);
        public static final int TRANSACTION_onTagsUpdated = (IBinder.FIRST_CALL_TRANSACTION + 13);

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object, which is how
            // asInterface returns it directly when caller and implementation share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2
         * interface, generating a proxy if needed.
         */
        public static EmvListener asInterface(IBinder obj) {
            // A null binder yields a null listener rather than a Proxy around nothing.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local hit means the implementation lives in this process, so calls reach it
            // directly with no Parcel marshalling.
            if (((iin != null) && (iin instanceof EmvListener))) {
                return ((EmvListener) iin);
            }
            // Any other binder is wrapped in a new Proxy; each call builds a fresh wrapper rather
            // than reusing one.
            return new Stub.Proxy(obj);
        }

        /** Sets the default implementation if none is set yet, return true if success. */
        public static boolean setDefaultImpl(EmvListener impl) {
            // Only the first non-null implementation is kept. Later calls, and any call with null,
            // leave it unchanged and return false, so the fallback cannot be replaced once set.
            if (Stub.Proxy.sDefaultImpl == null && impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /** Get the default implementation, null if it's not set. */
        public static EmvListener getDefaultImpl() {
            // The field is static, so every Proxy instance sees the same fallback.
            return Stub.Proxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs in the receiving process. Every code handled below returns true; an unknown code
         * goes to Binder.onTransact, whose false result tells the sending Proxy the call was not
         * handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // INTERFACE_TRANSACTION is answered before any token check by writing the
                // descriptor to reply, so a caller can ask which interface this binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
            }
            switch (code) {
                case TRANSACTION_onAppSelect:
                    // enforceInterface reads the token Proxy wrote first and throws
                    // SecurityException if it differs from DESCRIPTOR, so arguments are read only
                    // from Parcels built for this interface.
                    data.enforceInterface(descriptor);
                    // The list is read before the flag, matching the writer; a list written as
                    // null comes back as null.
                    List<SearchHost> hostList = data.createTypedArrayList(SearchHost.CREATOR);
                    // Any nonzero int counts as true, so Proxy's 1 maps to true and 0 to false.
                    boolean isSupport = 0 != data.readInt();
                    onAppSelect(hostList, isSupport);
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(descriptor);
                    // No case writes to reply, which fits the one-way calls Proxy makes with a
                    // null reply Parcel.
                    String error = data.readString();
                    onError(error);
                    return true;
                case TRANSACTION_onMessage:
                    data.enforceInterface(descriptor);
                    String msg = data.readString();
                    onMessage(msg);
                    return true;
                case TRANSACTION_onProgress:
                    data.enforceInterface(descriptor);
                    int state = data.readInt();
                    // The second readInt must stay second: swapping the reads would silently
                    // exchange state and executiveIndex, since both are plain ints.
                    int executiveIndex = data.readInt();
                    onProgress(state, executiveIndex);
                    return true;
                case TRANSACTION_onStart:
                    data.enforceInterface(descriptor);
                    onStart();
                    return true;
                case TRANSACTION_onCardInfo:
                    data.enforceInterface(descriptor);
                    // type is read before cardInfo, the order the writer used.
                    int type = data.readInt();
                    String cardInfo = data.readString();
                    onCardInfo(type, cardInfo);
                    return true;
                case TRANSACTION_onFinish:
                    data.enforceInterface(descriptor);
                    onFinish();
                    return true;
                case TRANSACTION_onCancel:
                    data.enforceInterface(descriptor);
                    onCancel();
                    return true;
                case TRANSACTION_onSetTag:
                    data.enforceInterface(descriptor);
                    // The int comes before the string here, as in Proxy.onSetTag.
                    int error2 = data.readInt();
                    String msg2 = data.readString();
                    onSetTag(error2, msg2);
                    return true;
                case TRANSACTION_onTimeout:
                    data.enforceInterface(descriptor);
                    onTimeout();
                    return true;
                case TRANSACTION_onPinRequest:
                    data.enforceInterface(descriptor);
                    String pinResult = data.readString();
                    onPinRequest(pinResult);
                    return true;
                case TRANSACTION_onComplete:
                    data.enforceInterface(descriptor);
                    onComplete();
                    return true;
                case TRANSACTION_onStop:
                    data.enforceInterface(descriptor);
                    onStop();
                    return true;
                case TRANSACTION_onTagsUpdated:
                    data.enforceInterface(descriptor);
                    // tags is read before values; swapping these reads would silently exchange the
                    // two arrays, since both are plain string arrays.
                    String[] tags = data.createStringArray();
                    String[] values = data.createStringArray();
                    onTagsUpdated(tags, values);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements EmvListener {
            /**
             * The target binder, handed out unchanged by asBinder.
             */
            public IBinder remote;
            /** Default implementation used when a transaction is not handled remotely. */
            public static EmvListener sDefaultImpl;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Returns the same token that every call writes first into its Parcel.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onAppSelect(List<SearchHost> appList, boolean isSupport) throws RemoteException {
                // Parcels come from a shared pool; the finally block recycles this one even when
                // transact throws, so none leak.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedList writes a count, then each SearchHost, which is the layout
                    // createTypedArrayList expects on the Stub side.
                    _data.writeTypedList(appList);
                    _data.writeInt(isSupport ? 1 : 0);
                    // FLAG_ONEWAY with a null reply makes transact return without waiting for the
                    // callback to run in the other process.
                    boolean _status = remote.transact(Stub.TRANSACTION_onAppSelect, _data, null, FLAG_ONEWAY);
                    // A false status means the peer did not handle the code. Only then, and only
                    // if a default is registered, is the same call repeated locally with the
                    // original arguments.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onAppSelect(appList, isSupport);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onStart() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Calls with no arguments send only the token after it, and follow the same
                    // fallback rule as onAppSelect.
                    boolean _status = remote.transact(Stub.TRANSACTION_onStart, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onStart();
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onProgress(int state, int executiveIndex) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The write order here defines the read order in onTransact.
                    _data.writeInt(state);
                    _data.writeInt(executiveIndex);
                    boolean _status = remote.transact(Stub.TRANSACTION_onProgress, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onProgress(state, executiveIndex);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onComplete() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_onComplete, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onComplete();
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onError(String error) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(error);
                    boolean _status = remote.transact(Stub.TRANSACTION_onError, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onError(error);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onMessage(String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(message);
                    boolean _status = remote.transact(Stub.TRANSACTION_onMessage, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onMessage(message);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onTagsUpdated(String[] tags, String[] values) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // tags must be written before values to match the two createStringArray reads
                    // on the Stub side.
                    _data.writeStringArray(tags);
                    _data.writeStringArray(values);
                    boolean _status = remote.transact(Stub.TRANSACTION_onTagsUpdated, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onTagsUpdated(tags, values);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onCardInfo(int type, String cardInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(cardInfo);
                    boolean _status = remote.transact(Stub.TRANSACTION_onCardInfo, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onCardInfo(type, cardInfo);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onFinish() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_onFinish, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onFinish();
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onCancel() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_onCancel, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onCancel();
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onSetTag(int error, String info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(error);
                    _data.writeString(info);
                    boolean _status = remote.transact(Stub.TRANSACTION_onSetTag, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onSetTag(error, info);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onTimeout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_onTimeout, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onTimeout();
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onStop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_onStop, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onStop();
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onPinRequest(String s) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(s);
                    boolean _status = remote.transact(Stub.TRANSACTION_onPinRequest, _data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onPinRequest(s);
                    }
                } finally {
                    _data.recycle();
                }
            }
        }
    }
}
