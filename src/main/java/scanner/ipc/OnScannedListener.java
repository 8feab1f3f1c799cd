/*
 * Defines the callback contract that delivers a scan result, as an int status and a byte array,
 * from the scanning process back to whoever started the scan. OnScannedListenerStub receives the
 * call in onTransact and hands the values to a subclass's onScanned. OnScannedListenerProxy is
 * what the scanning side gets when InnerScannerStub wraps the incoming listener binder with
 * asInterface. The proxy writes status then bytes, the order the stub reads them. A registered
 * default implementation takes over when transact returns false.
 */
package scanner.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnScannedListener extends IInterface {
    void onScanned(int statuscode, byte[] data) throws RemoteException;

    public abstract static class OnScannedListenerStub extends Binder implements OnScannedListener {
        public static final String DESCRIPTOR = "com.morefun.yapi.device.scanner.OnScannedListener";
        /**
         * This value is the same as InnerScanner's setOptions code, which is harmless: each binder
         * dispatches only its own codes under its own descriptor.
         */
        public static final int TRANSACTION_onScanned = 1;

        public OnScannedListenerStub() {
            this.attachInterface(this, "com.morefun.yapi.device.scanner.OnScannedListener");
        }

        public static OnScannedListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface("com.morefun.yapi.device.scanner.OnScannedListener");
                // A null binder gives null, so InnerScannerStub hands startScan a null listener
                // when the caller sent none.
                return iInterface != null && iInterface instanceof OnScannedListener ? (OnScannedListener) iInterface : new OnScannedListenerStub.OnScannedListenerProxy(iBinder);
            }
        }

        /**
         * The first non-null registration wins, and later or null calls return false.
         */
        public static boolean setDefaultImpl(OnScannedListener impl) {
            if (OnScannedListenerStub.OnScannedListenerProxy.sDefaultImpl == null && impl != null) {
                OnScannedListenerStub.OnScannedListenerProxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static OnScannedListener getDefaultImpl() {
            return OnScannedListenerStub.OnScannedListenerProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                case TRANSACTION_onScanned:
                    data.enforceInterface("com.morefun.yapi.device.scanner.OnScannedListener");
                    int statuscode = data.readInt();
                    // createByteArray returns null when the writer passed a null array, so
                    // onScanned must handle null data.
                    byte[] data1 = data.createByteArray();
                    this.onScanned(statuscode, data1);
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    // Reply with the interface descriptor.
                    reply.writeString("com.morefun.yapi.device.scanner.OnScannedListener");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Each call from the scanning side becomes a transact on mRemote, the caller's stub
         * binder.
         */
        public static class OnScannedListenerProxy implements OnScannedListener {
            public static OnScannedListener sDefaultImpl;
            public IBinder mRemote;

            public OnScannedListenerProxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "com.morefun.yapi.device.scanner.OnScannedListener";
            }

            @Override
            public void onScanned(int statuscode, byte[] data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.morefun.yapi.device.scanner.OnScannedListener");
                    _data.writeInt(statuscode);
                    _data.writeByteArray(data);
                    // The fallback runs only when transact returns false and a default exists.
                    // Otherwise readException rethrows any exception the listener side raised.
                    if (!this.mRemote.transact(TRANSACTION_onScanned, _data, _reply, 0) && OnScannedListenerStub.getDefaultImpl() != null) {
                        OnScannedListenerProxy.sDefaultImpl.onScanned(statuscode, data);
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
     * Its asBinder returns null, so passing one to the proxy's startScan sends a null binder, and
     * the scanning side receives a null listener.
     */
    class EmptyOnScannedListener implements OnScannedListener {
        @Override
        public void onScanned(int statuscode, byte[] data) throws RemoteException {}

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
