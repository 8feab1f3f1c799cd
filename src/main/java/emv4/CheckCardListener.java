/*
 * Declares the callback contract that a card-check operation reports through, plus the Binder
 * plumbing to carry those callbacks between processes. A caller implements Stub, whose onTransact
 * unpacks each incoming Parcel and invokes the matching method. The other side obtains a
 * CheckCardListener through Stub.asInterface, which gives back either the local object or a Proxy2
 * that packs each call into a Parcel and sends it with transact. Both sides must agree on the
 * descriptor string and on the numeric transaction codes, and on the order in which each call's
 * arguments are written and read.
 */
package emv4;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.morefun.yapi.device.reader.mag.a_2;

/**
 * Extends IInterface, so every implementation must supply asBinder; the Stub returns itself and
 * the proxy returns its remote binder.
 */
public interface CheckCardListener extends IInterface {


    /**
     * magData may arrive as null, because the proxy and the stub both send a presence flag and
     * allow a missing value.
     */
    void onSwipeCardSuccess(a_2 magData) throws RemoteException;

    void onInsertCard() throws RemoteException;

    /**
     * The code is passed through unchanged as a single int in both directions; no range is checked
     * here.
     */
    void onError(int errorCode) throws RemoteException;

    void onSwipeCardFail() throws RemoteException;

    void onTimeout() throws RemoteException;

    void onCardCancelled() throws RemoteException;

    void onSwipeCardStart() throws RemoteException;

    /**
     * Empty implementation, usable where a listener is required but no reaction is wanted; every
     * callback does nothing.
     */
    class NoOpCheckCardListener implements CheckCardListener {

        @Override
        public void onSwipeCardSuccess(a_2 magData) throws RemoteException {

        }

        /**
         * Returns null rather than a binder, so this object has no Binder identity to hand to
         * another process.
         */
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onInsertCard() throws RemoteException {

        }

        @Override
        public void onError(int errorCode) throws RemoteException {

        }

        @Override
        public void onSwipeCardFail() throws RemoteException {

        }

        @Override
        public void onTimeout() throws RemoteException {

        }

        @Override
        public void onCardCancelled() throws RemoteException {

        }

        @Override
        public void onSwipeCardStart() throws RemoteException {

        }
    }

    /**
     * Base class for the receiving side: subclasses supply the seven callbacks and this class
     * turns incoming transactions into calls on them.
     */
    abstract class Stub extends Binder implements CheckCardListener {


        public static final String DESCRIPTOR = "com.morefun.yapi.emv.ICheckCardListener";

        /**
         * The numbering does not follow the method declaration order; onTransact's literal case
         * labels and the proxy's constants must stay in step with these values, or calls will
         * reach the wrong method.
         */
        public static final int TRANSACTION_onSwipeCardSuccess = 1;

        public static final int TRANSACTION_onSwipeCardFail = 2;

        public static final int TRANSACTION_onSwipeCardStart = 3;

        public static final int TRANSACTION_onInsertCard = 4;

        public static final int TRANSACTION_onTimeout = 5;

        public static final int TRANSACTION_onCardCancelled = 6;

        public static final int TRANSACTION_onError = 7;

        /**
         * Registering the descriptor lets queryLocalInterface find this object when the binder is
         * used within the same process.
         */
        public Stub() {
            this.attachInterface(this, "com.morefun.yapi.emv.ICheckCardListener");
        }

        /**
         * Returns null for a null binder. If the binder lives in this process and its registered
         * interface is a CheckCardListener, that object is returned directly and calls skip
         * parceling. Otherwise the binder is wrapped in a new Proxy2.
         */
        public static CheckCardListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("com.morefun.yapi.emv.ICheckCardListener");
                return localInterface != null && localInterface instanceof CheckCardListener ? (CheckCardListener) localInterface : new Proxy2(binder);
            }
        }

        /**
         * Only the first non-null implementation is accepted; later calls and null arguments
         * return false and leave the stored one in place. The value lives in a static field on
         * Proxy2, so every proxy shares it.
         */
        public static boolean setDefaultImpl(CheckCardListener impl) {
            if (Proxy2.sDefaultImpl == null && impl != null) {
                Proxy2.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static CheckCardListener getDefaultImpl() {
            return Proxy2.sDefaultImpl;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case first checks the interface token the proxy wrote, then reads arguments in the
         * same order the proxy wrote them, then writes an empty no-exception header that the
         * proxy's readException consumes.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface("com.morefun.yapi.emv.ICheckCardListener");
                    a_2 magData;
                    // Reads the presence flag that the proxy wrote: 1 means an a_2 follows and is
                    // rebuilt through its CREATOR, and 0 means null was sent and nothing more is
                    // read.
                    if (data.readInt() != 0) {
                        magData = a_2.CREATOR.createFromParcel(data);
                    } else {
                        magData = null;
                    }

                    this.onSwipeCardSuccess(magData);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.morefun.yapi.emv.ICheckCardListener");
                    this.onSwipeCardFail();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.morefun.yapi.emv.ICheckCardListener");
                    this.onSwipeCardStart();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.morefun.yapi.emv.ICheckCardListener");
                    this.onInsertCard();
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("com.morefun.yapi.emv.ICheckCardListener");
                    this.onTimeout();
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("com.morefun.yapi.emv.ICheckCardListener");
                    this.onCardCancelled();
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("com.morefun.yapi.emv.ICheckCardListener");
                    // The single int read here is the errorCode that Proxy2.onError wrote
                    // immediately after the token.
                    this.onError(data.readInt());
                    reply.writeNoException();
                    return true;
                // No token check or no-exception header is written here, because this query only
                // asks for the descriptor.
                case INTERFACE_TRANSACTION:
                    // Interface transaction: reply with the descriptor
                    reply.writeString("com.morefun.yapi.emv.ICheckCardListener");
                    return true;
                default:
                    // Unknown codes go to Binder's default handling, so this class does not claim
                    // them itself.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side: each method builds a request Parcel and sends it to mRemote. Flags of 0
         * make the call wait for the reply.
         */
        public static class Proxy2 implements CheckCardListener {
            /**
             * Shared fallback that Stub.setDefaultImpl sets; it is consulted only when the remote
             * binder reports that it did not handle a transaction.
             */
            public static CheckCardListener sDefaultImpl;

            /**
             * The binder every call is sent to; asBinder also hands it back.
             */
            public IBinder mRemote;

            public Proxy2(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Both Parcels come from the pool and are returned in the finally block, whether the
             * call succeeds, throws, or falls back to the default.
             */
            @Override
            public void onSwipeCardSuccess(a_2 magData) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.morefun.yapi.emv.ICheckCardListener");
                    // Writes 1 and then the object's own fields, or writes only 0 for null,
                    // matching the flag check in onTransact case 1.
                    if (magData != null) {
                        data.writeInt(1);
                        magData.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    boolean handled = this.mRemote.transact(Stub.TRANSACTION_onSwipeCardSuccess, data, reply, 0);
                    // When the remote handled the call, or when no fallback is set, readException
                    // rethrows any exception recorded in the reply. When the remote did not handle
                    // it and a fallback exists, the same call is repeated locally on sDefaultImpl
                    // instead, and the reply is not read.
                    if (handled || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }

                    sDefaultImpl.onSwipeCardSuccess(magData);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void onInsertCard() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.morefun.yapi.emv.ICheckCardListener");
                    boolean handled = this.mRemote.transact(Stub.TRANSACTION_onInsertCard, data, reply, 0);
                    if (handled || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }

                    sDefaultImpl.onInsertCard();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void onError(int errorCode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.morefun.yapi.emv.ICheckCardListener");
                    // The error code is the only argument and follows the token directly;
                    // onTransact case 7 reads it back at the same position.
                    data.writeInt(errorCode);
                    boolean handled = this.mRemote.transact(Stub.TRANSACTION_onError, data, reply, 0);
                    if (handled || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }

                    sDefaultImpl.onError(errorCode);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void onSwipeCardFail() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.morefun.yapi.emv.ICheckCardListener");
                    boolean handled = this.mRemote.transact(Stub.TRANSACTION_onSwipeCardFail, data, reply, 0);
                    if (handled || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    sDefaultImpl.onSwipeCardFail();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void onTimeout() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.morefun.yapi.emv.ICheckCardListener");
                    boolean handled = this.mRemote.transact(Stub.TRANSACTION_onTimeout, data, reply, 0);
                    if (handled || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    sDefaultImpl.onTimeout();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the same descriptor that the Stub registers and checks, so both sides
             * identify the interface the same way.
             */
            public String getInterfaceDescriptor() {
                return "com.morefun.yapi.emv.ICheckCardListener";
            }

            @Override
            public void onCardCancelled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.morefun.yapi.emv.ICheckCardListener");
                    boolean handled = this.mRemote.transact(Stub.TRANSACTION_onCardCancelled, data, reply, 0);
                    if (handled || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    sDefaultImpl.onCardCancelled();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void onSwipeCardStart() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.morefun.yapi.emv.ICheckCardListener");
                    boolean handled = this.mRemote.transact(Stub.TRANSACTION_onSwipeCardStart, data, reply, 0);
                    if (handled || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    sDefaultImpl.onSwipeCardStart();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }
        }
    }
}
