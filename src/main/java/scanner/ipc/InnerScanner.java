/*
 * Defines a Binder contract through which one process drives a scanner in another: it sets options
 * from a Bundle, starts a scan on a device id with a callback listener, and stops it.
 * InnerScannerStub is the receiving side, whose onTransact reads each numbered transaction from a
 * Parcel and calls the abstract methods a subclass implements. InnerScannerProxy is the calling
 * side, which writes arguments in the exact order the stub reads them. asInterface returns the
 * local object when the binder belongs to this process and wraps it in a proxy otherwise. When
 * transact returns false and a default implementation has been registered, the proxy passes the
 * call to that implementation instead.
 */
package scanner.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Implemented by InnerScannerStub subclasses on the receiving side, by InnerScannerProxy on the
 * calling side, and by EmptyInnerScanner as a no-op.
 */
public interface InnerScanner extends IInterface {
    void setOptions(Bundle options) throws RemoteException;

    /**
     * The listener is carried as a binder, so a null listener, or one whose asBinder returns null,
     * reaches the receiving side as null.
     */
    int startScan(int deviceId, OnScannedListener listener) throws RemoteException;

    void stopScan() throws RemoteException;

    public abstract static class InnerScannerStub extends Binder implements InnerScanner {
        /**
         * The same text is repeated as a literal in attachInterface, queryLocalInterface,
         * enforceInterface and writeInterfaceToken. Every copy, and the peer process, must match
         * exactly, or enforceInterface throws instead of dispatching.
         */
        public static final String DESCRIPTOR = "com.morefun.yapi.device.scanner.InnerScanner";
        /**
         * The switch in onTransact and the transact calls in the proxy use these constants. Any
         * renumbering has to change the peer process too, or calls reach the wrong method.
         */
        public static final int TRANSACTION_setOptions = 1;
        public static final int TRANSACTION_startScan = 2;
        public static final int TRANSACTION_stopScan = 3;

        public InnerScannerStub() {
            // Registering this object lets queryLocalInterface on the same binder return it, so an
            // in-process asInterface call gets the stub itself and skips marshalling.
            this.attachInterface(this, "com.morefun.yapi.device.scanner.InnerScanner");
        }

        /**
         * A null binder gives null. A binder whose local interface is an InnerScanner is returned
         * as is, and any other binder is wrapped in a new proxy on each call.
         */
        public static InnerScanner asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface("com.morefun.yapi.device.scanner.InnerScanner");
                return iInterface != null && iInterface instanceof InnerScanner ? (InnerScanner) iInterface : new InnerScanner.InnerScannerStub.InnerScannerProxy(iBinder);
            }
        }

        /**
         * Only the first non-null registration succeeds. A second call, or a null argument, leaves
         * the stored implementation in place and returns false.
         */
        public static boolean setDefaultImpl(InnerScanner impl) {
            if (InnerScanner.InnerScannerStub.InnerScannerProxy.sDefaultImpl == null && impl != null) {
                InnerScanner.InnerScannerStub.InnerScannerProxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static InnerScanner getDefaultImpl() {
            return InnerScanner.InnerScannerStub.InnerScannerProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case must read fields in the order the matching proxy method wrote them.
         * writeNoException goes into the reply before any result so that the proxy's readException
         * finds the status header first.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            switch (code) {
                case TRANSACTION_setOptions:
                    data.enforceInterface("com.morefun.yapi.device.scanner.InnerScanner");
                    Bundle opts = null;
                    // A 0 marker stands for a null Bundle, so the implementation receives null.
                    // Any other value means Bundle data follows.
                    if (data.readInt() != 0) {
                        opts = Bundle.CREATOR.createFromParcel(data);
                    }

                    this.setOptions(opts);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startScan:
                    data.enforceInterface("com.morefun.yapi.device.scanner.InnerScanner");
                    int id = data.readInt();
                    // A null strong binder makes asInterface return null, so startScan must accept
                    // a null listener.
                    OnScannedListener listener = OnScannedListener.OnScannedListenerStub.asInterface(data.readStrongBinder());
                    int result = this.startScan(id, listener);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                case TRANSACTION_stopScan:
                    data.enforceInterface("com.morefun.yapi.device.scanner.InnerScanner");
                    this.stopScan();
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    // Reply with the interface descriptor.
                    reply.writeString("com.morefun.yapi.device.scanner.InnerScanner");
                    return true;
                default:
                    // Unknown codes go to Binder's own handling rather than to any scanner method.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class InnerScannerProxy implements InnerScanner {
            /**
             * Static, so one fallback is shared by every proxy instance. It is consulted only when
             * transact returns false.
             */
            public static InnerScanner sDefaultImpl;
            public IBinder mRemote;

            public InnerScannerProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.morefun.yapi.device.scanner.InnerScanner";
            }

            @Override
            public void setOptions(Bundle options) throws RemoteException {
                // Both parcels come from the shared pool, and the finally block recycles them on
                // every exit: normal return, early fallback return, or exception.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.morefun.yapi.device.scanner.InnerScanner");
                    // The 1 or 0 marker written here is what the stub's readInt checks before it
                    // rebuilds the Bundle.
                    if (options != null) {
                        _data.writeInt(1);
                        options.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // When transact succeeds, or no fallback exists, readException rethrows any
                    // exception the remote side reported in the reply.
                    if (!this.mRemote.transact(TRANSACTION_setOptions, _data, _reply, 0) && InnerScanner.InnerScannerStub.getDefaultImpl() != null) {
                        InnerScannerProxy.sDefaultImpl.setOptions(options);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public int startScan(int deviceId, OnScannedListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int rv;
                try {
                    data.writeInterfaceToken("com.morefun.yapi.device.scanner.InnerScanner");
                    data.writeInt(deviceId);
                    IBinder binder = listener != null ? listener.asBinder() : null;
                    data.writeStrongBinder(binder);

                    // This test is the negation of the fallback test used in setOptions and
                    // stopScan, with the same result: the reply is read unless transact failed and
                    // a fallback exists. The int is read only after the exception header, matching
                    // the stub's write order.
                    if (this.mRemote.transact(TRANSACTION_startScan, data, reply, 0) || InnerScannerStub.getDefaultImpl() == null) {
                        reply.readException();
                        rv = reply.readInt();
                    } else {
                        // The fallback's return value becomes the result, and the reply parcel is
                        // never read.
                        rv = InnerScannerProxy.sDefaultImpl.startScan(deviceId, listener);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                // rv is set on both branches before the finally block runs, so it is always
                // assigned when returned.
                return rv;
            }

            @Override
            public void stopScan() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.morefun.yapi.device.scanner.InnerScanner");

                    if (!this.mRemote.transact(TRANSACTION_stopScan, _data, _reply, 0) && InnerScannerStub.getDefaultImpl() != null) {
                        InnerScannerProxy.sDefaultImpl.stopScan();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * A do-nothing implementation: startScan always reports 0, and asBinder returns null, so it
     * cannot be sent through a Parcel as a live object.
     */
    class EmptyInnerScanner implements InnerScanner {
        @Override
        public void setOptions(Bundle opts) throws RemoteException {}

        @Override
        public int startScan(int deviceId, OnScannedListener listener) throws RemoteException {
            return 0;
        }

        @Override
        public void stopScan() throws RemoteException {}

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
