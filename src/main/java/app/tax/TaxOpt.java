/*
 * Binder interface for one call, processTax, which sends an input byte array and receives an int
 * result plus an output byte array filled by the implementation. The proxy sends only the output
 * array's length. The stub allocates a fresh array of that length, lets the implementation fill it
 * and returns its contents, which the proxy copies into the caller's array. A static fallback can
 * be registered for when transact returns false. NullTaxOpt returns 0 and leaves sendInfo
 * untouched.
 */
package app.tax;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TaxOpt extends IInterface {
    int processTax(byte[] recvInfo, byte[] sendInfo) throws RemoteException;

    public static abstract class TaxOptStub extends Binder implements TaxOpt {
        public static final String DESCRIPTOR = "com.sunmi.pay.hardware.aidl.tax.TaxOpt";
        public static final int TRANSACTION_processTax = 1;

        /**
         * Only the first non-null implementation is stored. Later calls, and calls with null,
         * return false and leave the stored one unchanged.
         */
        public static boolean setDefaultImpl(TaxOpt impl) {
            if (TaxOptProxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            TaxOptProxy.sDefaultImpl = impl;
            return true;
        }

        public static TaxOpt getDefaultImpl() {
            return TaxOptProxy.sDefaultImpl;
        }

        public TaxOptStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static TaxOpt asInterface(IBinder obj) {
            if (obj != null) {
                IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
                // The condition is inverted compared with the scanner stubs, but the outcome
                // matches: a local TaxOpt is returned directly, otherwise a proxy is created.
                if (iInterface == null || !(iInterface instanceof TaxOpt)) {
                    return new TaxOptProxy(obj);
                }
                return (TaxOpt) iInterface;
            }
            return null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            if (code == TRANSACTION_processTax) {
                data.enforceInterface(DESCRIPTOR);
                byte[] recvInfo = data.createByteArray();
                // Length -1 means the caller passed null, so the implementation receives null. Any
                // length of zero or more, e.g. 16, yields a new zeroed byte[16] for it to fill.
                int sendLength = data.readInt();
                byte[] sendInfo = sendLength < 0 ? null : new byte[sendLength];
                int result = processTax(recvInfo, sendInfo);
                reply.writeNoException();
                reply.writeInt(result);
                // This is written after the int, so the proxy reads the result first and then the
                // filled array.
                reply.writeByteArray(sendInfo);
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flag);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        public static class TaxOptProxy implements TaxOpt {
            public static TaxOpt sDefaultImpl;
            public IBinder mRemote;

            public TaxOptProxy(IBinder binder) {
                this.mRemote = binder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return TaxOptStub.DESCRIPTOR;
            }

            @Override // app.tax.TaxOpt
            public int processTax(byte[] recvInfo, byte[] sendInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(TaxOptStub.DESCRIPTOR);
                    data.writeByteArray(recvInfo);
                    if (sendInfo == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(sendInfo.length);
                    }
                    // When transact returns false and a fallback is registered, the call goes to
                    // sDefaultImpl with the original arrays, and nothing is read from the reply.
                    if (!this.mRemote.transact(TaxOptStub.TRANSACTION_processTax, data, reply, 0) && TaxOptStub.getDefaultImpl() != null) {
                        return sDefaultImpl.processTax(recvInfo, sendInfo);
                    }
                    reply.readException();
                    int result = reply.readInt();
                    // readByteArray copies the returned bytes into the caller's sendInfo, so the
                    // output reaches the caller through that array rather than through the return
                    // value.
                    reply.readByteArray(sendInfo);
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public static class NullTaxOpt implements TaxOpt {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // app.tax.TaxOpt
        public int processTax(byte[] recvInfo, byte[] sendInfo) throws RemoteException {
            return 0;
        }
    }
}
