/*
 * Defines a two-method Binder interface for starting and cancelling a magnetic card swipe, with a
 * stub side that unpacks calls and a proxy side that packs them. A caller turns a service IBinder
 * into a MagCardApi through asInterface and gets either the local stub or a MagCardProxy. Each
 * proxy call writes the interface token and its arguments into a Parcel, sends it with its
 * transaction code and waits for the reply. The stub's onTransact reads the same fields in the
 * same order and calls the implementing subclass. The listener's binder travels with
 * startSwipeCard so the service can call it back later.
 */
package com.pos.sdk.magcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MagCardApi extends IInterface {
    /**
     * 启动刷卡
     *
     * @param timeoutInSecond 超时时间
     * @param ctrl 控制参数
     * @param listener 刷卡监听
     * @throws RemoteException
     */
    void startSwipeCard(int timeoutInSecond, boolean ctrl, MagCardListener2 listener) throws RemoteException;

    /**
     * 取消刷卡
     *
     * @throws RemoteException
     */
    void cancelSwipeCard() throws RemoteException;


    abstract class MagCardStub extends Binder implements MagCardApi {

        /**
         * Proxies write this string as the interface token and enforceInterface checks it, so both
         * processes must use the same value.
         */
        public static final String DESCRIPTOR = "com.pos.sdk.magcard.IMagCard";

        /**
         * Proxy and stub pick the method by these codes, so their values and order must stay in
         * step with the remote peer.
         */
        public static final int TRANSACTION_startSwipeCard = IBinder.FIRST_CALL_TRANSACTION;
        public static final int TRANSACTION_cancelSwipeCard = IBinder.FIRST_CALL_TRANSACTION + 1;

        public MagCardStub() {
            // Registering the descriptor lets queryLocalInterface return this object when the
            // binder is used in its own process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static MagCardApi asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // When the binder lives in this process, this returns the object registered by
            // attachInterface, so local calls skip parceling; a remote binder yields null here and
            // is wrapped in a proxy.
            IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof MagCardApi) {
                return (MagCardApi) localInterface;
            } else {
                return new MagCardProxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_startSwipeCard: {
                    data.enforceInterface(DESCRIPTOR);
                    int timeoutInSecond = data.readInt();
                    // The boolean travels as an int, 1 for true and 0 for false, as the proxy
                    // writes it; any nonzero value reads as true.
                    boolean ctrl = data.readInt() != 0;
                    // A caller that passed no listener sent a null binder, which becomes a null
                    // listener here.
                    MagCardListener2 listener = MagCardListener2.MagCardListenerStub.asInterface(data.readStrongBinder());
                    this.startSwipeCard(timeoutInSecond, ctrl, listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelSwipeCard: {
                    data.enforceInterface(DESCRIPTOR);
                    this.cancelSwipeCard();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }


        public static class MagCardProxy implements MagCardApi {
            public IBinder mRemote;

            public MagCardProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void startSwipeCard(int timeoutInSecond, boolean ctrl, MagCardListener2 listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(timeoutInSecond);
                    data.writeInt(ctrl ? 1 : 0);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Flags 0 make this a synchronous call, so the thread waits until the
                    // service's onTransact returns.
                    mRemote.transact(TRANSACTION_startSwipeCard, data, reply, 0);
                    // Rethrows on this side an exception that the service wrote into the reply.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelSwipeCard() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_cancelSwipeCard, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return MagCardApi.MagCardStub.DESCRIPTOR;
            }
        }
    }
}
