// Stand-in for the USDK (com.usdk.apiservice) vector printer listener.
package com.usdk.apiservice.aidl.vectorprinter;

import android.os.RemoteException;

public interface OnPrintListener {
    void onStart() throws RemoteException;

    void onFinish() throws RemoteException;

    void onError(int error, String message) throws RemoteException;

    abstract class Stub implements OnPrintListener {
    }
}
