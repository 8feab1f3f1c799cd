/*
 * Defines a Binder interface for configuring and running a decoder in another process. A caller
 * gets an ICameraDecode from Stub.asInterface, which returns the local object when caller and
 * implementation share a process and a Proxy otherwise. Each Proxy method writes the interface
 * token and its arguments into a Parcel, sends it under a numbered transaction code and reads back
 * any exception and the return value. Stub.onTransact checks the token, reads the arguments in the
 * same order and calls the implementation. startDecode also sends an OnDecodeListener binder so
 * the implementation can report results back.
 */
package camera.decode.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICameraDecode extends IInterface {

    void setConfig(Bundle params) throws RemoteException;

    int startDecode(int type, OnDecodeListener listener) throws RemoteException;

    void stop() throws RemoteException;

    abstract class Stub extends Binder implements ICameraDecode {
        /**
         * Proxy writes this token and onTransact checks it with enforceInterface, so both sides
         * must use the same string.
         */
        public static final String DESCRIPTOR = "com.dorvovan.cameradecode.aidl.CameraDecode";
        /**
         * Proxy and onTransact share these codes, so changing a number means rebuilding both sides
         * together.
         */
        public static final int TRANSACTION_setConfig = 1;
        public static final int TRANSACTION_startDecode = 2;
        public static final int TRANSACTION_stop = 3;

        /**
         * Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find this
         * object in its own process.
         */
        public Stub(){
            this.attachInterface(this,DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local implementation when one is registered here
         * (calls then skip marshalling), or a new Proxy over the remote binder.
         */
        public static ICameraDecode asInterface(IBinder binder){
            if(binder == null){
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if(iInterface != null && iInterface instanceof ICameraDecode){
                return (ICameraDecode) iInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code){
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setConfig:
                    data.enforceInterface(DESCRIPTOR);
                    Bundle bundle = null;
                    // The leading int is the null marker written by Proxy.setConfig: 0 means the
                    // caller passed null, and any other value means a Bundle follows.
                    if(data.readInt() != 0){
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    setConfig(bundle);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startDecode:
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    // A caller that passed no listener sends a null binder, which asInterface
                    // turns back into null.
                    OnDecodeListener listener = OnDecodeListener.Stub.asInterface(data.readStrongBinder());
                    int startDecode = startDecode(type,listener);
                    reply.writeNoException();
                    // The exception header goes before the result because Proxy.startDecode calls
                    // readException before readInt.
                    reply.writeInt(startDecode);
                    return true;
                case TRANSACTION_stop:
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements ICameraDecode{
            public IBinder mRemote;

            public Proxy(IBinder iBinder){
                this.mRemote = iBinder;
            }

            @Override
            public void setConfig(Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if(params != null){
                        data.writeInt(1);
                        params.writeToParcel(data,0);
                    }else {
                        data.writeInt(0);
                    }
                    // Flags 0 make this a blocking call that returns only after the remote
                    // onTransact has written the reply.
                    this.mRemote.transact(Stub.TRANSACTION_setConfig,data,reply,0);
                    reply.readException();
                }finally {
                    // The parcels come from a pool, so both are recycled in finally even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int startDecode(int type, OnDecodeListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    IBinder iBinder = null;
                    if(listener != null){
                        iBinder = listener.asBinder();
                    }
                    data.writeStrongBinder(iBinder);
                    this.mRemote.transact(Stub.TRANSACTION_startDecode, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try{
                    data.writeInterfaceToken(DESCRIPTOR);
                    this.mRemote.transact(Stub.TRANSACTION_stop,data,reply,0);
                    reply.readException();
                }finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor(){
                return DESCRIPTOR;
            }

        }

    }
}
