package com.pos.sdk.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the pin pad's persistent key data store (descriptor com.pos.sdk.pinpad.IPersistStorage).
 * The service runs in this process: asInterface hands back the local implementation.
 */
public interface PersistStorage extends IInterface {

    int write(int keyType, byte[] data) throws RemoteException;

    byte[] read(int keyType, int expectedLen) throws RemoteException;

    abstract class PersistStorageStub extends Binder implements PersistStorage {
        public static final String DESCRIPTOR = "com.pos.sdk.pinpad.IPersistStorage";

        public PersistStorageStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static PersistStorage asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PersistStorage) {
                return (PersistStorage) local;
            }
            throw new IllegalArgumentException("no local " + DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
