package app.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import pinpaddata.CardData;
import pinpaddata.ResultListener;

/**
 * Binder interface to the pin pad service. Obtain it with Stub.asInterface; both ends must agree
 * on DESCRIPTOR and on the transaction codes.
 */
public interface IPinPadOpt extends IInterface {
    String runCommand(CardData cardData, PinPadCallback pinPadCallback) throws RemoteException;

    void configure(ResultListener resultListener) throws RemoteException;

    abstract class Stub extends Binder implements IPinPadOpt {
        /**
         * Transaction codes are part of the wire contract, so these constants must keep their
         * values.
         */
        public static final int TRANSACTION_configure = 2;

        public static final int TRANSACTION_runCommand = 1;
        /**
         * Must equal the token Proxy2 writes with writeInterfaceToken, or enforceInterface rejects
         * every call.
         */
        public static final String DESCRIPTOR = "com.sunmi.pay.hardware.aidl.pinpad.PinPadOpt";

        public Stub() {
            this.attachInterface(this, "com.sunmi.pay.hardware.aidl.pinpad.PinPadOpt");
        }

        /**
         * A null binder gives null. A binder in the same process yields the local object with no
         * marshalling; any other binder is wrapped in a Proxy2.
         */
        public static IPinPadOpt asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("com.sunmi.pay.hardware.aidl.pinpad.PinPadOpt");
            if (iInterface != null && iInterface instanceof IPinPadOpt) {
                return (IPinPadOpt) iInterface;
            }
            return new Proxy2(binder);
        }

        /**
         * Only the first non-null implementation is kept. Later calls return false and leave it in
         * place.
         */
        public static boolean setDefaultImpl(IPinPadOpt iPinPadOpt) {
            if (Proxy2.sDefaultImpl == null && iPinPadOpt != null) {
                Proxy2.sDefaultImpl = iPinPadOpt;
                return true;
            }
            return false;
        }

        public static IPinPadOpt getDefaultImpl() {
            return Proxy2.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Reads arguments in the order Proxy2 writes them: token, a 1/0 presence flag, the
         * parcelable, then the callback binder for runCommand. The reply carries the exception
         * header, then any result, then the flag and parcelable again so the caller's object is
         * updated.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            ResultListener resultListener = null;
            CardData cardData = null;
            if (code != TRANSACTION_runCommand) {
                if (code != TRANSACTION_configure) {
                    // INTERFACE_TRANSACTION answers descriptor queries. Any other unknown code
                    // goes to Binder's default handling.
                    if (code != IBinder.INTERFACE_TRANSACTION) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                if (data.readInt() != 0) {
                    resultListener = ResultListener.CREATOR.createFromParcel(data);
                }
                this.configure(resultListener);
                reply.writeNoException();
                if (resultListener != null) {
                    reply.writeInt(1);
                    // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, since this object is
                    // being returned to the caller.
                    resultListener.writeToParcel(reply, 1);
                    return true;
                }
                reply.writeInt(0);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            if (data.readInt() != 0) {
                cardData = CardData.CREATOR.createFromParcel(data);
            }
            // When the caller sent a null binder, the callback passed on is null.
            String result = this.runCommand(cardData, PinPadCallback.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            reply.writeString(result);
            if (cardData != null) {
                reply.writeInt(1);
                cardData.writeToParcel(reply, 1);
                return true;
            }
            reply.writeInt(0);
            return true;
        }

        public static class Proxy2 implements IPinPadOpt {
            public static IPinPadOpt sDefaultImpl;
            public IBinder remote;

            public Proxy2(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public String runCommand(CardData cardData, PinPadCallback pinPadCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.pinpad.PinPadOpt");
                    if (cardData != null) {
                        data.writeInt(1);
                        cardData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    IBinder iBinder = null;
                    if (pinPadCallback != null) {
                        iBinder = pinPadCallback.asBinder();
                    }

                    data.writeStrongBinder(iBinder);
                    // The default implementation is used only when transact returns false and one
                    // was set through setDefaultImpl. In every other case the reply is read.
                    if (this.remote.transact(TRANSACTION_runCommand, data, reply, 0) || IPinPadOpt.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        String result = reply.readString();
                        // the card data is sent back after the call and read into the caller's object
                        if (reply.readInt() != 0) {
                            cardData.readFromParcel(reply);
                        }
                        return result;
                    }

                    return sDefaultImpl.runCommand(cardData, pinPadCallback);
                } finally {
                    // Both parcels are recycled on every path, including when readException
                    // rethrows a remote exception.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void configure(ResultListener resultListener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.sunmi.pay.hardware.aidl.pinpad.PinPadOpt");
                    if (resultListener != null) {
                        data.writeInt(1);
                        resultListener.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Same fallback rule as runCommand: go to sDefaultImpl only when transact
                    // returns false and a default is set.
                    if (this.remote.transact(TRANSACTION_configure, data, reply, 0) || IPinPadOpt.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            resultListener.readFromParcel(reply);
                        }
                    } else {
                        sDefaultImpl.configure(resultListener);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "com.sunmi.pay.hardware.aidl.pinpad.PinPadOpt";
            }
        }
    }

    /**
     * Does nothing: runCommand returns null and configure leaves the listener as it is. Can be
     * installed through setDefaultImpl.
     */
    class DefaultImpl implements IPinPadOpt {
        @Override
        public String runCommand(CardData cardData, PinPadCallback pinPadCallback) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void configure(ResultListener resultListener) throws RemoteException {
        }
    }
}
