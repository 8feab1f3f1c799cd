/*
 * Defines a one-call Binder IPC contract that takes a duration in milliseconds. It has a
 * server-side Stub that unpacks transactions and a client-side Proxy2 that packs them. asInterface
 * hands back the local object when the binder is in the same process, and otherwise wraps the
 * binder in Proxy2. Proxy2.beep writes the interface token and then the int, and Stub.onTransact
 * checks the token and reads the int back in that same order before calling beep. A default
 * implementation, shared process-wide and settable once, receives the call when a transaction
 * reports failure.
 */
package beeper;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public interface Beeper extends android.os.IInterface {
    void beep(int durationMs) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements Beeper {
        public static final String DESCRIPTOR = "com.morefun.yapi.device.beeper.Beeper";
        /**
         * Both Proxy2 and onTransact dispatch on this code, so the two sides must agree on it.
         */
        public static final int TRANSACTION_BEEP = (android.os.IBinder.FIRST_CALL_TRANSACTION);

        public Stub() {
            // Registering under DESCRIPTOR makes queryLocalInterface return this object, so
            // same-process callers skip parceling entirely.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static Beeper asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof Beeper))) {
                return ((Beeper) iin);
            }
            return new Proxy2(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Descriptor queries are answered here without checking the token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_BEEP: {
                    // Rejects the parcel when the caller's interface token differs from
                    // DESCRIPTOR.
                    data.enforceInterface(descriptor);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.beep(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to the Binder base handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy2 implements Beeper {
            public IBinder remote;
            public static Beeper sDefaultImpl;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void beep(int timeMs) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(timeMs);
                    boolean _status = this.remote.transact(Stub.TRANSACTION_BEEP, data, reply, 0);
                    // A false transact result with a default implementation set reroutes the call
                    // locally; otherwise readException rethrows whatever the remote side wrote,
                    // which is nothing after writeNoException.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        sDefaultImpl.beep(timeMs);
                    } else {
                        reply.readException();
                    }
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static boolean setDefaultImpl(Beeper beeper) {
            // Only the first non-null implementation is kept; later calls return false and leave
            // it unchanged.
            if (Proxy2.sDefaultImpl == null && beeper != null) {
                Proxy2.sDefaultImpl = beeper;
                return true;
            }
            return false;
        }

        public static Beeper getDefaultImpl() {
            return Proxy2.sDefaultImpl;
        }
    }

    /**
     * Stand-alone no-op variant: beep does nothing and asBinder returns null.
     */
    class NullBeeper implements Beeper {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void beep(int timeMs) throws RemoteException {

        }
    }
}
