/*
 * Defines the callback interface through which a swipe's outcome is reported: a timeout, an error
 * code, success with card data, failure, or cancellation. The service side holds a
 * MagCardListenerProxy built from the binder a client passed to startSwipeCard. Each proxy method
 * packs its arguments into a Parcel and sends it with one of five transaction codes. In the
 * client's process, MagCardListenerStub.onTransact reads the parcel back and calls the matching
 * method on the client's subclass. Stub and proxy must agree on the descriptor, the codes and the
 * order in which fields are written and read.
 */
package com.pos.sdk.magcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface MagCardListener2 extends IInterface {

    /**
     * 刷卡超时回调
     *
     * @throws RemoteException
     */
    void onSwipeCardTimeout() throws RemoteException;

    /**
     * 刷卡异常
     *
     * @param errNo 错误码
     * @throws RemoteException
     */
    void onSwipeCardException(int errNo) throws RemoteException;

    /**
     * 刷卡成功回调
     *
     * @param data
     * @throws RemoteException
     */
    void onSwipeCardSuccess(SwipeCardData data) throws RemoteException;

    /**
     * 刷卡失败回调
     *
     * @throws RemoteException
     */
    void onSwipeCardFail() throws RemoteException;

    /**
     * 取消刷卡回调
     */
    void onCancelSwipeCard() throws RemoteException;


    abstract class MagCardListenerStub extends Binder implements MagCardListener2 {

        /**
         * Private, yet reachable from the nested proxy; proxies and stubs in both processes must
         * use this string, or enforceInterface turns the call away.
         */
        private static final String DESCRIPTOR = "com.pos.sdk.magcard.IMagCardListener";

        /**
         * The five codes run upward from FIRST_CALL_TRANSACTION in declaration order; reordering
         * or inserting one changes which callback a remote peer's code reaches.
         */
        static final int TRANSACTION_onSwipeCardTimeout = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onSwipeCardException = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onSwipeCardSuccess = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onSwipeCardFail = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onCancelSwipeCard = IBinder.FIRST_CALL_TRANSACTION + 4;

        public MagCardListenerStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Works like MagCardApi.MagCardStub.asInterface: a binder from this process gives back the
         * stub itself, one from another process is wrapped in a proxy, and null gives null.
         */
        public static MagCardListener2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof MagCardListener2) {
                return (MagCardListener2) localInterface;
            } else {
                return new MagCardListenerProxy(obj);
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
                case TRANSACTION_onSwipeCardTimeout: {
                    // Rejects the call when the token the proxy wrote differs from this
                    // descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    this.onSwipeCardTimeout();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSwipeCardException: {
                    data.enforceInterface(DESCRIPTOR);
                    int errNo = data.readInt();
                    this.onSwipeCardException(errNo);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSwipeCardSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    SwipeCardData _arg0;
                    // The proxy writes 1 before the card data and 0 for null, so this flag decides
                    // whether a SwipeCardData follows; reading without it would misalign the data.
                    if (0 != data.readInt()) {
                        _arg0 = SwipeCardData.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onSwipeCardSuccess(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSwipeCardFail: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onSwipeCardFail();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCancelSwipeCard: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onCancelSwipeCard();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than these five fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class MagCardListenerProxy implements MagCardListener2 {
            /**
             * Binder of the listener object in the client's process; every callback below goes
             * through it.
             */
            public IBinder mRemote;

            public MagCardListenerProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onSwipeCardTimeout() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 wait for the listener's onTransact to finish, so the calling thread
                    // blocks for as long as the client's callback runs.
                    mRemote.transact(TRANSACTION_onSwipeCardTimeout, data, _reply, 0);
                    // Rethrows here any exception that the listener's side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally, so a failed transact does not leak
                    // them.
                    _reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSwipeCardException(int errNo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errNo);
                    mRemote.transact(TRANSACTION_onSwipeCardException, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSwipeCardSuccess(SwipeCardData swipeCardData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes a presence flag first so that a null result can cross the process:
                    // null sends only the int 0, and the stub then passes null to
                    // onSwipeCardSuccess.
                    if (swipeCardData != null) {
                        _data.writeInt(1);
                        // The stub reads this back with SwipeCardData.CREATOR, so writeToParcel
                        // and the creator must handle the same fields in the same order.
                        swipeCardData.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onSwipeCardSuccess, _data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSwipeCardFail() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onSwipeCardFail, _data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCancelSwipeCard() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onCancelSwipeCard, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
