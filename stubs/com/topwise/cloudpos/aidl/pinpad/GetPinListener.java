// Stand-in for the Topwise (com.topwise.cloudpos) PIN entry listener.
package com.topwise.cloudpos.aidl.pinpad;

import android.os.RemoteException;

public interface GetPinListener {
    void onInputKey(int pinSize, String text) throws RemoteException;

    void onConfirmInput(byte[] pinBlock) throws RemoteException;

    void onCancelKeyPress() throws RemoteException;

    void onStopGetPin() throws RemoteException;

    void onTimeout() throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    abstract class Stub implements GetPinListener {
    }
}
