/*
 * Lets a client call six operations on a service through Android's binder: two take a string and
 * return an int, two return string lists and two return nothing. EmvRupayServiceStub.asInterface
 * returns the service object itself when it is in the same process, or otherwise wraps the binder
 * in EmvRupayServiceProxy. The proxy writes the interface token and any argument into a Parcel,
 * sends a transaction code, then reads an exception marker and the result. onTransact checks the
 * token, calls the method and writes the reply in that order. An unhandled code falls back to a
 * default set through setDefaultImpl.
 */
package emv4;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface EmvRupayService extends IInterface {

    /**
     * This is the service-side base class: a subclass supplies the six methods, and the binder
     * framework delivers incoming calls to onTransact.
     */
    public static abstract class EmvRupayServiceStub extends Binder implements EmvRupayService {

        /**
         * The same descriptor text is written as a literal by each proxy method, enforced in
         * onTransact, and used by the constructor and asInterface. All copies must stay equal,
         * because enforceInterface throws a SecurityException when the token does not match.
         */
        public static final String DESCRIPTOR = "com.morefun.yapi.emv.EmvRupayService";

        /**
         * These numbers are the contract between proxy and stub, since both sides select the
         * method by them. Renumbering only one side sends calls to the wrong method.
         */
        public static final int TRANSACTION_getEmvInt = 1;

        public static final int TRANSACTION_getEmvStatus = 2;

        public static final int TRANSACTION_getTagList = 3;

        public static final int TRANSACTION_getErrorList = 4;

        public static final int TRANSACTION_clearCardData = 5;

        public static final int TRANSACTION_finishTransaction = 6;

        /**
         * This is the client-side implementation for a service in another process; it holds only
         * the remote binder.
         */
        public static class EmvRupayServiceProxy implements EmvRupayService {

            /**
             * One instance is shared by all proxies and read through getDefaultImpl.
             * setDefaultImpl writes it only while it is null.
             */
            public static EmvRupayService sDefaultImpl;

            public IBinder mRemote;

            public EmvRupayServiceProxy(IBinder remote) {
                this.mRemote = remote;
            }

            /**
             * Sends only the token. If transact reports the code as handled, or no default exists,
             * readException rethrows any exception the service wrote. Only an unhandled code with
             * a default set is redirected to that default.
             */
            @Override
            public void clearCardData() throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.morefun.yapi.emv.EmvRupayService");
                    if (mRemote.transact(TRANSACTION_clearCardData, data, reply, 0) || EmvRupayService.EmvRupayServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        EmvRupayService.EmvRupayServiceStub.getDefaultImpl().clearCardData();
                    }
                } finally {
                    // The finally block returns both parcels to the pool on every path, including
                    // when an exception is thrown.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The proxy's binder is the remote one, so this returns mRemote rather than this.
             */
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Returns the same literal as DESCRIPTOR; this method is not declared in
             * EmvRupayService.
             */
            public String getInterfaceDescriptor() {
                return "com.morefun.yapi.emv.EmvRupayService";
            }

            /**
             * Writes the token, then str, which is the order onTransact reads them in. If transact
             * returns false and a default is set, that default's getEmvInt(str) result is returned
             * and the reply is never read. Otherwise readException runs first, so a remote
             * exception surfaces before readInt.
             */
            @Override
            public int getEmvInt(String str) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken("com.morefun.yapi.emv.EmvRupayService");
                    data.writeString(str);

                    boolean handled = mRemote.transact(TRANSACTION_getEmvInt, data, reply, 0);

                    if (!handled && EmvRupayService.EmvRupayServiceStub.getDefaultImpl() != null) {
                        result = EmvRupayService.EmvRupayServiceStub.getDefaultImpl().getEmvInt(str);
                        return result;
                    }

                    reply.readException();
                    result = reply.readInt();
                } finally {
                    // Recycling also happens on the early return to the default, because that
                    // return is inside the try.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Follows the same flow as clearCardData, differing only in transaction code 6 and the
             * default method it calls.
             */
            @Override
            public void finishTransaction() throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.morefun.yapi.emv.EmvRupayService");
                    if (mRemote.transact(TRANSACTION_finishTransaction, data, reply, 0) || EmvRupayService.EmvRupayServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        EmvRupayService.EmvRupayServiceStub.getDefaultImpl().finishTransaction();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * createStringArrayList yields null when the service wrote a null list, so callers
             * must accept null as well as an empty list. Default also returns null.
             */
            @Override
            public List<String> getErrorList() throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<String> result;
                try {
                    data.writeInterfaceToken("com.morefun.yapi.emv.EmvRupayService");

                    boolean handled = mRemote.transact(TRANSACTION_getErrorList, data, reply, 0);

                    if (!handled && EmvRupayService.EmvRupayServiceStub.getDefaultImpl() != null) {
                        result = EmvRupayService.EmvRupayServiceStub.getDefaultImpl().getErrorList();
                        return result;
                    }
                    reply.readException();
                    result = reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Mirrors getEmvInt with code 2: one string goes out and one int comes back, read
             * after the exception marker.
             */
            @Override
            public int getEmvStatus(String str) throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken("com.morefun.yapi.emv.EmvRupayService");
                    data.writeString(str);
                    boolean handled = mRemote.transact(TRANSACTION_getEmvStatus, data, reply, 0);

                    if (!handled && EmvRupayService.EmvRupayServiceStub.getDefaultImpl() != null) {
                        result = EmvRupayService.EmvRupayServiceStub.getDefaultImpl().getEmvStatus(str);
                        return result;
                    }
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Mirrors getErrorList with code 3, so a null list is possible here too.
             */
            @Override
            public List<String> getTagList() throws RemoteException {

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<String> result;
                try {
                    data.writeInterfaceToken("com.morefun.yapi.emv.EmvRupayService");

                    boolean handled = mRemote.transact(TRANSACTION_getTagList, data, reply, 0);

                    if (!handled && EmvRupayService.EmvRupayServiceStub.getDefaultImpl() != null) {
                        result = EmvRupayService.EmvRupayServiceStub.getDefaultImpl().getTagList();
                        return result;
                    }
                    reply.readException();
                    result = reply.createStringArrayList();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }

        /**
         * Registers this object as the local interface for the descriptor. This is what lets
         * asInterface return it directly in the same process, without parcels.
         */
        public EmvRupayServiceStub() {
            attachInterface(this, "com.morefun.yapi.emv.EmvRupayService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches by code through nested checks. Each known code enforces the token, reads any
         * string argument, calls the subclass method, then writes a no-exception marker followed
         * by any result. INTERFACE_TRANSACTION replies with the descriptor, and any other code
         * goes to Binder.onTransact. Example: code 2 reads one string, calls getEmvStatus, then
         * writes the marker and the int, which the proxy reads with readException and readInt.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int emvStatus;

            if (code != TRANSACTION_getEmvInt) {
                if (code != TRANSACTION_getEmvStatus) {
                    if (code != TRANSACTION_getTagList) {
                        if (code != TRANSACTION_getErrorList) {
                            if (code != TRANSACTION_clearCardData) {
                                if (code != TRANSACTION_finishTransaction) {
                                    if (code != INTERFACE_TRANSACTION) {
                                        return super.onTransact(code, data, reply, flags);
                                    }
                                    reply.writeString("com.morefun.yapi.emv.EmvRupayService");
                                    return true;
                                }
                                data.enforceInterface("com.morefun.yapi.emv.EmvRupayService");

                                finishTransaction();

                            } else {
                                data.enforceInterface("com.morefun.yapi.emv.EmvRupayService");
                                clearCardData();
                            }
                            // Both void calls share this line: the marker is the whole reply,
                            // matching the proxy's single readException.
                            reply.writeNoException();
                            return true;
                        }
                        data.enforceInterface("com.morefun.yapi.emv.EmvRupayService");

                        List<String> errorList = getErrorList();

                        // The marker must come before the list, because the proxy calls
                        // readException before createStringArrayList.
                        reply.writeNoException();

                        reply.writeStringList(errorList);

                        return true;
                    }
                    data.enforceInterface("com.morefun.yapi.emv.EmvRupayService");

                    List<String> tagList = getTagList();

                    reply.writeNoException();

                    reply.writeStringList(tagList);

                    return true;
                }
                data.enforceInterface("com.morefun.yapi.emv.EmvRupayService");

                emvStatus = getEmvStatus(data.readString());

                reply.writeNoException();

                reply.writeInt(emvStatus);

            } else {
                data.enforceInterface("com.morefun.yapi.emv.EmvRupayService");

                emvStatus = getEmvInt(data.readString());

                reply.writeNoException();

                reply.writeInt(emvStatus);

            }

            return true;
        }

        /**
         * Only the first non-null service is accepted. If a default already exists or the argument
         * is null, it returns false and changes nothing.
         */
        public static boolean setDefaultImpl(EmvRupayService emvRupayService) {
            if (EmvRupayServiceProxy.sDefaultImpl != null || emvRupayService == null) {
                return false;
            }
            EmvRupayServiceProxy.sDefaultImpl = emvRupayService;
            return true;
        }

        public static EmvRupayService getDefaultImpl() {
            return EmvRupayServiceProxy.sDefaultImpl;
        }

        /**
         * A null binder yields null. A binder whose local interface is an EmvRupayService returns
         * that object, so calls become plain method calls. Any other binder gets a new proxy on
         * each call.
         */
        public static EmvRupayService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.morefun.yapi.emv.EmvRupayService");
            if (localInterface != null && (localInterface instanceof EmvRupayService)) {
                return (EmvRupayService) localInterface;
            }
            return new EmvRupayServiceStub.EmvRupayServiceProxy(binder);
        }
    }

    /**
     * Do-nothing implementation: void methods return at once, int methods return 0, and list
     * methods and asBinder return null.
     */
    public static class Default implements EmvRupayService {

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void finishTransaction() throws RemoteException {
        }

        @Override
        public void clearCardData() throws RemoteException {
        }

        @Override
        public int getEmvInt(String str) throws RemoteException {
            return 0;
        }

        @Override
        public List<String> getErrorList() throws RemoteException {
            return null;
        }

        @Override
        public int getEmvStatus(String str) throws RemoteException {
            return 0;
        }

        @Override
        public List<String> getTagList() throws RemoteException {
            return null;
        }
    }

    /**
     * The declaration order here does not set the wire codes; only the TRANSACTION_ constants do.
     */
    void clearCardData() throws RemoteException;

    int getEmvInt(String str) throws RemoteException;

    int getEmvStatus(String str) throws RemoteException;

    List<String> getErrorList() throws RemoteException;

    void finishTransaction() throws RemoteException;

    List<String> getTagList() throws RemoteException;
}
