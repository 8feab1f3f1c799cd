/*
 * Exposes one Binder call, processTax, that sends an input byte array and an output buffer size to
 * another process and gets back an int result plus the filled output bytes. A service subclasses
 * TaxOptStub and implements processTax, while clients pass the received IBinder to asInterface and
 * get either the local object or a TaxOptProxy. The proxy and onTransact must agree on parcel
 * order: interface token, input array, output length (-1 for no buffer), then reply status, result
 * and output array.
 */
package hardware.tax;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TaxOptV2 extends IInterface {

    abstract class TaxOptStub extends Binder implements TaxOptV2 {
        public static final String DESCRIPTOR = "com.sunmi.pay.hardware.aidlv2.tax.TaxOptV2";
        public static final int TRANSACTION_CODE = 1;

        public TaxOptStub() {
            this.attachInterface(this, "com.sunmi.pay.hardware.aidlv2.tax.TaxOptV2");
        }

        /**
         * Returns the service object itself when the binder lives in this process, so nothing is
         * parceled; otherwise wraps the binder in a proxy that marshals each call.
         */
        public static TaxOptV2 asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            } else {
                IInterface iInterface = iBinder.queryLocalInterface("com.sunmi.pay.hardware.aidlv2.tax.TaxOptV2");
                return iInterface != null && iInterface instanceof TaxOptV2 ? (TaxOptV2)iInterface : new TaxOptStub.TaxOptProxy(iBinder);
            }
        }

        /**
         * Only the first non-null implementation is kept; later calls return false and leave it
         * unchanged.
         */
        public static boolean setDefaultImpl(TaxOptV2 impl) {
            if (TaxOptStub.TaxOptProxy.sDefaultImpl == null && impl != null) {
                TaxOptStub.TaxOptProxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static TaxOptV2 getDefaultImpl() {
            return TaxOptStub.TaxOptProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TaxOptStub.TRANSACTION_CODE:
                    data.enforceInterface("com.sunmi.pay.hardware.aidlv2.tax.TaxOptV2");
                    byte[] dataIn = data.createByteArray();
                    // Only the buffer size crosses over, not its contents, so the service fills a
                    // fresh zeroed array of that length; -1 stands for a null buffer.
                    int outLength = data.readInt();
                    byte[] dataOut;
                    if (outLength < 0) {
                        dataOut = null;
                    } else {
                        dataOut = new byte[outLength];
                    }

                    int result = this.processTax(dataIn, dataOut);
                    // Written before the result so the proxy's readException finds the status
                    // header first.
                    reply.writeNoException();
                    reply.writeInt(result);
                    reply.writeByteArray(dataOut);
                    return true;
                // interface transaction: reply with the descriptor
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.sunmi.pay.hardware.aidlv2.tax.TaxOptV2");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class TaxOptProxy implements TaxOptV2 {
            public IBinder remote;
            public static TaxOptV2 sDefaultImpl;

            public TaxOptProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.sunmi.pay.hardware.aidlv2.tax.TaxOptV2";
            }

            @Override
            public int processTax(byte[] dataIn, byte[] dataOut) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken("com.sunmi.pay.hardware.aidlv2.tax.TaxOptV2");
                    data.writeByteArray(dataIn);
                    if (dataOut == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(dataOut.length);
                    }

                    // Flags 0 make this a blocking two-way call; transact returns false when the
                    // remote side did not handle the code, and then a registered default
                    // implementation answers instead.
                    boolean handled = this.remote.transact(TaxOptStub.TRANSACTION_CODE, data, reply, 0);
                    if (!handled && TaxOptStub.getDefaultImpl() != null) {
                        result = sDefaultImpl.processTax(dataIn, dataOut);
                        return result;
                    }

                    reply.readException();
                    result = reply.readInt();
                    // Copies the returned bytes into the caller's own dataOut array, which is how
                    // the output reaches the caller.
                    reply.readByteArray(dataOut);
                } finally {
                    // Both parcels go back to Parcel's shared pool even when the call throws.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }

    /**
     * Does nothing: processTax returns 0 and there is no binder, so it can be registered as a
     * default implementation.
     */
    class TaxOptDefault implements TaxOptV2 {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public int processTax(byte[] dataIn, byte[] dataOut) throws RemoteException {
            return 0;
        }
    }

    int processTax(byte[] dataIn, byte[] dataOut) throws RemoteException;
}
