/*
 * Defines a Binder IPC callback for touch events. Stub is the receiving side: onTransact unpacks
 * each incoming transaction and calls onTouch or onError on the implementing object. Proxy is the
 * sending side: it writes each call into a Parcel and transacts it to a remote binder. Both sides
 * must agree on DESCRIPTOR and the transaction codes.
 */
package sys;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TouchListener extends IInterface
{
    public void onError() throws RemoteException;
    public void onTouch(int what) throws RemoteException;

    abstract class Stub extends Binder implements TouchListener
    {
        /**
         * Proxy writes this token, and onTransact checks it with enforceInterface, so the strings
         * on both sides must match exactly.
         */
        public static final String DESCRIPTOR = "com.pos.sdk.sys.TouchListener";
        /**
         * These codes must equal the ones onTransact switches on, or calls reach the wrong method
         * or the default branch.
         */
        public static final int TRANSACTION_onTouch = 1;
        public static final int TRANSACTION_onError = 2;

        public Stub()
        {
            // This registers the object as a local implementation, so queryLocalInterface in
            // asInterface finds it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static TouchListener asInterface(IBinder binder)
        {
            if (binder == null) {
                return null;
            }
            // In the same process the object is returned directly and no parcels are used.
            // Otherwise the binder is wrapped in a Proxy.
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof TouchListener) {
                return (TouchListener) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onTouch:
                    data.enforceInterface(DESCRIPTOR);
                    // The int is read right after the token, in the same order Proxy wrote it.
                    onTouch(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onError:
                    data.enforceInterface(DESCRIPTOR);
                    onError();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements TouchListener
        {
            public IBinder mRemote;

            public Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public void onTouch(int what) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(what);
                    // Flags of 0 make this a blocking call. readException then rethrows any
                    // exception the receiving side wrote into the reply.
                    mRemote.transact(TRANSACTION_onTouch, data, reply, 0);
                    reply.readException();
                } finally {
                    // The finally block recycles both parcels even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            @Override
            public void onError() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
        }
    }
}
