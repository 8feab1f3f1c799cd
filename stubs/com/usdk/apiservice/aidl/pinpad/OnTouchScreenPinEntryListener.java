// Stand-in for the USDK (com.usdk.apiservice) touch-screen PIN entry listener.
package com.usdk.apiservice.aidl.pinpad;

import android.os.Bundle;
import android.os.RemoteException;

public interface OnTouchScreenPinEntryListener {
    void onInput(int len, int key) throws RemoteException;

    void onConfirm(byte[] pinBlock, boolean confirmFlag) throws RemoteException;

    void onCancel() throws RemoteException;

    void onError(int errorCode) throws RemoteException;

    void onEvent(int event, Bundle bundle) throws RemoteException;

    abstract class Stub implements OnTouchScreenPinEntryListener {
    }
}
