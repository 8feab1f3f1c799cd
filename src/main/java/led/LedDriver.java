/*
 * Defines a Binder IPC interface for switching LEDs, either one by index or four at once. On the
 * client side, the proxy writes the interface token and the arguments into a Parcel and calls
 * transact with a method code. On the service side, the stub's onTransact checks the token, reads
 * the arguments in the same order and calls the concrete implementation. asInterface chooses
 * between the local stub and a proxy, and a process-wide default implementation can take calls the
 * remote side does not handle.
 */
package led;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface LedDriver extends IInterface {
    void setLed(int index, boolean on) throws RemoteException;
    void setAllLeds(boolean led1, boolean led2, boolean led3, boolean led4) throws RemoteException;

    public abstract static class LedDriverStub extends Binder implements LedDriver {
        /**
         * The interface token written by the proxy and checked by enforceInterface; both sides
         * must use the identical string, or the call is rejected.
         */
        public static final String DESCRIPTOR = "com.morefun.yapi.device.led.LEDDriver";
        public static final int TRANSACTION_setLed = 1;
        public static final int TRANSACTION_setAllLeds = 2;

        public LedDriverStub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in the same process return
            // this object instead of a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static LedDriver asInterface(IBinder binder) {
            // A null binder gives null, and a binder in this process gives the stub itself so
            // calls skip parceling. Any other binder gets a new proxy.
            if (binder == null) return null;
            IInterface iface = binder.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof LedDriver) {
                return (LedDriver) iface;
            }
            return new LedDriverProxy(binder);
        }

        public static boolean setDefaultImpl(LedDriver impl) {
            // Only the first non-null implementation is kept; later calls and null arguments
            // return false and change nothing.
            if (LedDriverProxy.sDefaultImpl == null && impl != null) {
                LedDriverProxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static LedDriver getDefaultImpl() {
            return LedDriverProxy.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_setAllLeds:
                    // Arguments are read in the order the proxy wrote them. Java evaluates call
                    // arguments left to right, so the four reads map to led1 through led4, and any
                    // non-zero int counts as true.
                    data.enforceInterface(DESCRIPTOR);
                    setAllLeds(data.readInt() != 0, data.readInt() != 0, data.readInt() != 0, data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setLed:
                    data.enforceInterface(DESCRIPTOR);
                    setLed(data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                // Answers a descriptor query without checking the token; unknown codes fall
                // through to Binder's own handling.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class LedDriverProxy implements LedDriver {
            public static LedDriver sDefaultImpl;
            public IBinder mRemote;

            public LedDriverProxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return LedDriverStub.DESCRIPTOR;
            }

            @Override
            public void setLed(int index, boolean on) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(LedDriverStub.DESCRIPTOR);
                    data.writeInt(index);
                    data.writeInt(on ? 1 : 0);
                    // If the remote side reports the code as unhandled and a default
                    // implementation is set, the call runs locally on that implementation and the
                    // reply is not read. Otherwise readException rethrows any exception the
                    // service recorded.
                    if (!this.mRemote.transact(LedDriverStub.TRANSACTION_setLed, data, reply, 0) && getDefaultImpl() != null) {
                        sDefaultImpl.setLed(index, on);
                        return;
                    }
                    reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool on every path, including
                    // the early return and a thrown RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAllLeds(boolean r1, boolean r2, boolean r3, boolean r4) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(LedDriverStub.DESCRIPTOR);
                    data.writeInt(r1 ? 1 : 0);
                    data.writeInt(r2 ? 1 : 0);
                    data.writeInt(r3 ? 1 : 0);
                    data.writeInt(r4 ? 1 : 0);
                    if (!this.mRemote.transact(LedDriverStub.TRANSACTION_setAllLeds, data, reply, 0) && LedDriverStub.getDefaultImpl() != null) {
                        sDefaultImpl.setAllLeds(r1, r2, r3, r4);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * A no-op implementation whose asBinder returns null; every call returns without doing
     * anything.
     */
    class LedDriverDefault implements LedDriver {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void setLed(int index, boolean on) throws RemoteException {
        }

        @Override
        public void setAllLeds(boolean r1, boolean r2, boolean r3, boolean r4) throws RemoteException {
        }
    }
}
