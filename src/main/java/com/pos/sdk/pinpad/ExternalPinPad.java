package com.pos.sdk.pinpad;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the external pin pad service (descriptor com.pos.sdk.pinpad.IExternalPinPad). The
 * service runs in this process: asInterface hands back the local implementation.
 */
public interface ExternalPinPad extends IInterface {

    boolean verifyPinWithKey(byte mode, byte keyIndex, byte workKeyId, byte[] key, byte[] checkValue) throws RemoteException;

    byte[] getPinBlockFor(CommandData request) throws RemoteException;

    byte[] getPinBlock() throws RemoteException;

    void startPinEntry() throws RemoteException;

    boolean verifyMac(byte index, byte[] key, byte[] checkValue) throws RemoteException;

    byte[] encryptPinData(boolean useBlackAlgo, byte keyIndex, byte[] key, byte[] iv) throws RemoteException;

    byte[] decryptPinData(boolean useBlackAlgo, byte keyIndex, byte[] key, byte[] iv) throws RemoteException;

    void startPinEntryWithCallback(PinEntryParams params, PinPadPinCallback callback) throws RemoteException;

    void startPinEntryWithCallbackAndTimeout(PinEntryParams params, PinPadPinCallback callback, int timeoutInSecond) throws RemoteException;

    void registerCallback(String pan, OnSignListener listener) throws RemoteException;

    void reset() throws RemoteException;

    boolean isReady() throws RemoteException;

    boolean verifyPin(byte flag, byte[] key, byte tmkId, byte workKeyId) throws RemoteException;

    byte[] generateMac(byte length, byte type, byte index) throws RemoteException;

    boolean verifyChecksum(byte[] key, byte index) throws RemoteException;

    boolean verifyPinOffline(byte flag, byte tmkId, byte workKeyId, byte[] key, byte[] checkValue) throws RemoteException;

    abstract class ExternalPinPadStub extends Binder implements ExternalPinPad {
        public static final String DESCRIPTOR = "com.pos.sdk.pinpad.IExternalPinPad";

        public ExternalPinPadStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ExternalPinPad asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ExternalPinPad) {
                return (ExternalPinPad) local;
            }
            throw new IllegalArgumentException("no local " + DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
