/*
 * Binder interface for asking another process to change network state: switch Wi-Fi or mobile data
 * on or off, connect, disconnect, and set a proxy from four strings. Stub reads each incoming
 * parcel by transaction code and calls the matching method on its subclass. Proxy2 packs the same
 * arguments on the calling side and waits for the reply, which carries only an exception status
 * because no method returns a value. asInterface gives same-process callers the implementation
 * itself and wraps any other binder in a proxy.
 */
package app.system.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface Network2 extends IInterface {
    void setMobileDataEnabled(boolean enabled) throws RemoteException;

    void connect() throws RemoteException;

    void configureProxy(String host, String port, String username, String password) throws RemoteException;

    void disconnect() throws RemoteException;

    void setWifiEnabled(boolean enabled) throws RemoteException;

    abstract class Stub extends Binder implements Network2 {
        /**
         * Interface token for every call, repeated as a literal in each method, so all copies must
         * change together.
         */
        public static final String DESCRIPTOR = "com.xgd.smartpos.manager.system.INetwork";
        /**
         * The codes, not the order in which the methods are declared, tie each call to its
         * handler: setMobileDataEnabled is declared first but travels as 5.
         */
        public static final int TRANSACTION_connect = 1;
        public static final int TRANSACTION_configureProxy = 2;
        public static final int TRANSACTION_disconnect = 3;
        public static final int TRANSACTION_setWifiEnabled = 4;
        public static final int TRANSACTION_setMobileDataEnabled = 5;

        public Stub() {
            this.attachInterface(this, "com.xgd.smartpos.manager.system.INetwork");
        }

        public static Network2 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.xgd.smartpos.manager.system.INetwork");
                return iin != null && iin instanceof Network2 ? (Network2) iin : new Proxy2(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Holds the decoded boolean for whichever of the two toggle cases runs; a nonzero int
            // reads as true.
            boolean _arg0;
            switch (code) {
                case TRANSACTION_connect:
                    // Each case checks the token before reading anything; connect and disconnect
                    // carry nothing beyond it.
                    data.enforceInterface("com.xgd.smartpos.manager.system.INetwork");
                    this.connect();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_configureProxy:
                    data.enforceInterface("com.xgd.smartpos.manager.system.INetwork");
                    // The four strings are read in the order the proxy writes them: host, port,
                    // username, password; the port travels as a string, not a number.
                    String _host = data.readString();
                    String _port = data.readString();
                    String _username = data.readString();
                    String _password = data.readString();
                    this.configureProxy(_host, _port, _username, _password);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_disconnect:
                    data.enforceInterface("com.xgd.smartpos.manager.system.INetwork");
                    this.disconnect();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setWifiEnabled:
                    data.enforceInterface("com.xgd.smartpos.manager.system.INetwork");
                    _arg0 = data.readInt() != 0;
                    this.setWifiEnabled(_arg0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setMobileDataEnabled:
                    data.enforceInterface("com.xgd.smartpos.manager.system.INetwork");
                    _arg0 = data.readInt() != 0;
                    this.setMobileDataEnabled(_arg0);
                    reply.writeNoException();
                    return true;
                // Answers the framework's standard descriptor query with this interface's token.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.xgd.smartpos.manager.system.INetwork");
                    return true;
                default:
                    // Any other code goes to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy2 implements Network2 {
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            /**
             * Returns the remote binder, so asBinder on a proxy yields the other process's handle
             * rather than the proxy.
             */
            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.xgd.smartpos.manager.system.INetwork";
            }

            public void setMobileDataEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.xgd.smartpos.manager.system.INetwork");
                    // true goes out as 1 and false as 0, matching the stub's nonzero test.
                    _data.writeInt(enabled ? 1 : 0);
                    // Flags 0 make the call synchronous; readException then rethrows a failure the
                    // stub reported.
                    this.remote.transact(Stub.TRANSACTION_setMobileDataEnabled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Recycled in finally so both parcels return to the pool even when the call
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void connect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.xgd.smartpos.manager.system.INetwork");
                    this.remote.transact(Stub.TRANSACTION_connect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void configureProxy(String host, String port, String username, String password) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.xgd.smartpos.manager.system.INetwork");
                    _data.writeString(host);
                    _data.writeString(port);
                    _data.writeString(username);
                    _data.writeString(password);
                    // The arguments are written in the same order the stub reads them; reordering
                    // either side would shift each value into the wrong parameter.
                    this.remote.transact(Stub.TRANSACTION_configureProxy, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void disconnect() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.xgd.smartpos.manager.system.INetwork");
                    this.remote.transact(Stub.TRANSACTION_disconnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void setWifiEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.xgd.smartpos.manager.system.INetwork");
                    _data.writeInt(enabled ? 1 : 0);
                    // Same path as setMobileDataEnabled, but sent under code 4.
                    this.remote.transact(Stub.TRANSACTION_setWifiEnabled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
