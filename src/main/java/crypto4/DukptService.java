/*
 * Defines the remote interface for key derivation, key loading, encryption and MAC calls, plus the
 * Binder plumbing that carries it between processes. A caller gets an implementation from
 * DukptStub.asInterface: in the same process this is the stub itself, otherwise a DukptProxy that
 * packs each call's arguments into a Parcel, sends it with the matching transaction code and
 * unpacks the reply. On the serving side, onTransact reads the arguments back in the same order,
 * calls the concrete method and writes the result. For each code, proxy writes and stub reads must
 * stay in lockstep, and both sides must use the same DESCRIPTOR.
 */
package crypto4;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.pos.sdk.pinpad.PinEntryParams;
import com.pos.sdk.pinpad.PinPadPinCallback;

public interface DukptService extends IInterface {
    
    int calculateMac(int algoCode, int algoType, byte[] data, byte[] flag) throws RemoteException;
    
    void loadKey(int algoCode, int algoType, PinEntryParams data, PinPadPinCallback cb) throws RemoteException;
    
    byte[] encryptWithMode(int algoCode, int algoType, byte mode, byte[] data) throws RemoteException;
    
    byte[] cryptFull(int algoCode, int algoType, byte[] data, boolean last, byte[] flag, Bundle flag1) throws RemoteException;
    
    byte[] getDukptKey(int algoCode, int algoType, int groupId, int deviceGroup) throws RemoteException;
    
    byte[] encryptData(int algoCode, int algoType, byte[] data, boolean flag) throws RemoteException;
    
    /**
     * Server-side base: a concrete subclass supplies the six methods, and onTransact dispatches
     * incoming transactions to them.
     */
    abstract class DukptStub extends Binder implements DukptService {
        
        /**
         * Every request starts with this token; enforceInterface on the serving side rejects a
         * parcel whose token differs, so proxy and stub must share it.
         */
        public static final String DESCRIPTOR = "com.pos.sdk.dukpt.IDukpt";
        /**
         * These codes pair each proxy method with its onTransact branch; both sides read them from
         * these constants, so a renumbering only works if the process at the other end uses the
         * same values.
         */
        public static final int TRANSACTION_getDukptKey = 1;
        public static final int TRANSACTION_loadKey = 2;
        public static final int TRANSACTION_encryptWithMode = 3;
        public static final int TRANSACTION_calculateMac = 4;
        public static final int TRANSACTION_encryptData = 5;
        public static final int TRANSACTION_cryptFull = 6;
        
        /**
         * Registers this object under DESCRIPTOR so that queryLocalInterface finds it when caller
         * and service share a process.
         */
        public DukptStub() {
            this.attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * A null binder gives null. A local match is returned directly and skips parceling;
         * anything else is wrapped in a new proxy on each call.
         */
        public static DukptService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
                return (iInterface != null && iInterface instanceof DukptService)
                        ? (DukptService) iInterface
                        : new DukptProxy(binder);
            }
        }
        
        /**
         * Each branch checks the token, reads the arguments in exactly the order the proxy wrote
         * them, calls the implementation, then writes the no-exception header before any result,
         * because the proxy's readException expects that header first.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getDukptKey: {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the four readInt calls pick up
                    // algoCode, algoType, groupId and deviceGroup in the order they were written.
                    byte[] key = getDukptKey(data.readInt(), data.readInt(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeByteArray(key);
                    return true;
                }
                case TRANSACTION_loadKey: {
                    data.enforceInterface(DESCRIPTOR);
                    int algoCode = data.readInt();
                    int algoType = data.readInt();
                    // An int marker precedes the optional params: nonzero means a PinEntryParams
                    // follows and zero means null, matching the proxy's 1 or 0.
                    PinEntryParams params = data.readInt() != 0 ? PinEntryParams.CREATOR.createFromParcel(data) : null;
                    // The callback arrives as a binder and is turned back into a callback
                    // interface here; loadKey returns nothing, so only the exception header is
                    // written.
                    loadKey(algoCode, algoType, params, PinPadPinCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_encryptWithMode: {
                    data.enforceInterface(DESCRIPTOR);
                    // The mode is read as a byte and the data with createByteArray, mirroring
                    // writeByte and writeByteArray in the proxy.
                    byte[] result = encryptWithMode(data.readInt(), data.readInt(), data.readByte(), data.createByteArray());
                    reply.writeNoException();
                    reply.writeByteArray(result);
                    return true;
                }
                case TRANSACTION_calculateMac: {
                    data.enforceInterface(DESCRIPTOR);
                    // The two byte arrays are read in order: the data first, then the array the
                    // proxy wrote as flag.
                    int code2 = calculateMac(data.readInt(), data.readInt(), data.createByteArray(), data.createByteArray());
                    reply.writeNoException();
                    reply.writeInt(code2);
                    return true;
                }
                case TRANSACTION_encryptData: {
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean comes last as an int, and any nonzero value reads as true.
                    byte[] encrypted = encryptData(data.readInt(), data.readInt(), data.createByteArray(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeByteArray(encrypted);
                    return true;
                }
                case TRANSACTION_cryptFull: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the data, the boolean as an int, the second byte array, then an int
                    // marker that decides whether a Bundle follows; changing the proxy's write
                    // order would shift every later field.
                    byte[] encryptedFull = cryptFull(data.readInt(), data.readInt(), data.createByteArray(), data.readInt() != 0, data.createByteArray(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    reply.writeByteArray(encryptedFull);
                    return true;
                }
                // Answers Binder's query for the interface descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
            }
            // Any other code falls through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        
        @Override
        public IBinder asBinder() {
            return this;
        }
        
        /**
         * Client side: each method obtains two parcels, writes the token and arguments, makes a
         * blocking transact with flags 0, rethrows any remote exception through readException and
         * then reads the result. The finally block recycles both parcels even when transact or
         * readException throws.
         */
        public static class DukptProxy implements DukptService {
            
            /**
             * The binder that every call is sent through; asBinder hands back this same object.
             */
            public IBinder remote;
            
            public DukptProxy(IBinder binder) {
                remote = binder;
            }
            
            @Override
            public byte[] getDukptKey(int algoCode, int algoType, int groupId, int deviceGroup) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(algoCode);
                    data.writeInt(algoType);
                    data.writeInt(groupId);
                    data.writeInt(deviceGroup);
                    this.remote.transact(TRANSACTION_getDukptKey, data, reply, 0);
                    // readException must run before the payload is read, because the stub writes
                    // the exception header first; a null array written by the service comes back
                    // here as null.
                    reply.readException();
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public void loadKey(int algoCode, int algoType, PinEntryParams params, PinPadPinCallback cb) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(algoCode);
                    data.writeInt(algoType);
                    // Writes 1 followed by the flattened params, or only 0 for null, so the stub
                    // knows whether to rebuild a PinEntryParams.
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    this.remote.transact(TRANSACTION_loadKey, data, reply, 0);
                    // No result is read for loadKey; only the exception header is checked.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public byte[] encryptWithMode(int algoCode, int algoType, byte mode, byte[] data0) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(algoCode);
                    data.writeInt(algoType);
                    data.writeByte(mode);
                    data.writeByteArray(data0);
                    this.remote.transact(TRANSACTION_encryptWithMode, data, reply, 0);
                    reply.readException();
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public int calculateMac(int algoCode, int algoType, byte[] data0, byte[] flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(algoCode);
                    data.writeInt(algoType);
                    data.writeByteArray(data0);
                    data.writeByteArray(flag);
                    this.remote.transact(TRANSACTION_calculateMac, data, reply, 0);
                    reply.readException();
                    // The result is a plain int, read after the header.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public byte[] encryptData(int algoCode, int algoType, byte[] data0, boolean flag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(algoCode);
                    data.writeInt(algoType);
                    data.writeByteArray(data0);
                    // The boolean is sent as the int 1 or 0.
                    data.writeInt(flag ? 1 : 0);
                    this.remote.transact(TRANSACTION_encryptData, data, reply, 0);
                    reply.readException();
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public byte[] cryptFull(int algoCode, int algoType, byte[] data0, boolean flag1, byte[] flag2, Bundle opts) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(algoCode);
                    data.writeInt(algoType);
                    data.writeByteArray(data0);
                    data.writeInt(flag1 ? 1 : 0);
                    data.writeByteArray(flag2);
                    // The options use the same 1/0 presence marker as loadKey's params and are
                    // written last, matching the stub's read order.
                    if (opts != null) {
                        data.writeInt(1);
                        opts.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_cryptFull, data, reply, 0);
                    reply.readException();
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            
            @Override
            public IBinder asBinder() {
                return this.remote;
            }
            
            /**
             * Returns the same token that this proxy writes into every request.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            
        }
    }
}
