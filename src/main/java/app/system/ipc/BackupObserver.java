/*
 * Delivers onBackupEvent calls, each carrying an int and two strings, across processes through
 * Binder. Stub is the receiving side: it unpacks each incoming parcel and calls onBackupEvent on
 * its subclass. Proxy2 is the calling side: it packs the same three values in the same order and
 * blocks until the reply arrives. asInterface chooses between the two so that a caller in the same
 * process reaches the object directly.
 */
package app.system.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BackupObserver extends IInterface {
    void onBackupEvent(int event, String filename, String error) throws RemoteException;

    abstract class Stub extends Binder implements BackupObserver {
        /**
         * Interface token written by callers and checked by the stub; the same text is repeated as
         * a literal at every use, so all copies must change together.
         */
        public static final String DESCRIPTOR = "com.xgd.smartpos.manager.system.IBackupObserver";
        /**
         * Wire code for onBackupEvent; both sides must agree on it.
         */
        public static final int TRANSACTION_onBackupEvent = 1;

        public Stub() {
            this.attachInterface(this, "com.xgd.smartpos.manager.system.IBackupObserver");
        }

        public static BackupObserver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.xgd.smartpos.manager.system.IBackupObserver");
                // A local object that implements the interface is returned as it is; any other
                // binder is wrapped in a proxy.
                return iin != null && iin instanceof BackupObserver ? (BackupObserver) iin : new Proxy2(obj);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onBackupEvent:
                    // A parcel whose token does not match is rejected before any value is read;
                    // the reads follow the proxy's write order of int, string, string.
                    data.enforceInterface("com.xgd.smartpos.manager.system.IBackupObserver");
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    this.onBackupEvent(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.xgd.smartpos.manager.system.IBackupObserver");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy2 implements BackupObserver {
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public String getInterfaceDescriptor() {
                return "com.xgd.smartpos.manager.system.IBackupObserver";
            }

            public void onBackupEvent(int event, String filename, String error) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.xgd.smartpos.manager.system.IBackupObserver");
                    _data.writeInt(event);
                    _data.writeString(filename);
                    _data.writeString(error);
                    // Flags 0 make the call synchronous, so it waits for the stub to finish;
                    // readException then rethrows any exception the stub reported.
                    this.remote.transact(Stub.TRANSACTION_onBackupEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels go back to the pool even when the call throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }
}
