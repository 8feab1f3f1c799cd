/*
 * Delivers task state changes as a single int from one process to a callback in another over
 * Binder. TaskCallbackStub is the receiving side: a subclass implements onTaskStateChanged, and
 * onTransact checks the token, reads the int and calls it. TaskCallbackProxy is the sending side:
 * it writes the token and the state, then blocks on transact until the stub replies. asInterface
 * returns the local stub in the same process and a proxy around a remote binder.
 */
package app.system.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TaskCallback extends IInterface {
    void onTaskStateChanged(int state) throws RemoteException;

    abstract class TaskCallbackStub extends Binder implements TaskCallback{
        public static final String DESCRIPTOR = "com.xgd.smartpos.manager.system.ITaskCallback";
        /**
         * The only call code; the proxy sends it and onTransact matches it.
         */
        public static final int TRANSACTION_onTaskStateChanged = IBinder.FIRST_CALL_TRANSACTION;

        public TaskCallbackStub(){
            this.attachInterface(this, TaskCallbackStub.DESCRIPTOR);
        }

        public static TaskCallback asInterface(IBinder binder){
            if(binder == null){
                return null;
            }else{
                // The stub itself is found only for a binder in this process; otherwise the result
                // is null and a proxy wraps the binder.
                IInterface iInterface = binder.queryLocalInterface(TaskCallbackStub.DESCRIPTOR);
                if(iInterface != null && iInterface instanceof TaskCallback){
                    return (TaskCallback) iInterface;
                }else{
                    return new TaskCallbackProxy(binder);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            switch (code){
                case INTERFACE_TRANSACTION:{
                    reply.writeString(TaskCallbackStub.DESCRIPTOR);
                    return true;
                }
                case TaskCallbackStub.TRANSACTION_onTaskStateChanged:{
                    data.enforceInterface(TaskCallbackStub.DESCRIPTOR);
                    // The single int that the proxy wrote after the token.
                    int _arg0 = data.readInt();
                    this.onTaskStateChanged(_arg0);
                    // Status for the proxy's readException, which then returns normally.
                    reply.writeNoException();
                    return true;
                }
                default:{
                    // Any other code goes to Binder's default handling, which returns false for
                    // codes it does not know.
                    return super.onTransact(code, data, reply, flag);
                }
            }
        }

        public static class TaskCallbackProxy implements TaskCallback{
            public IBinder remote;
            public TaskCallbackProxy(IBinder binder){
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                // Holds the same text as TaskCallbackStub.DESCRIPTOR, the token written with each
                // call.
                return "com.xgd.smartpos.manager.system.ITaskCallback";
            }

            @Override
            public void onTaskStateChanged(int state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try{
                    _data.writeInterfaceToken(TaskCallbackStub.DESCRIPTOR);
                    _data.writeInt(state);
                    // Flag 0 means the caller waits until onTaskStateChanged has run on the remote
                    // side.
                    this.remote.transact(TaskCallbackStub.TRANSACTION_onTaskStateChanged, _data, _reply, 0);
                    _reply.readException();
                }finally {
                    // Both Parcels go back to the pool in finally, whether or not the transaction
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

}
