// Stand-in for the Topwise (com.topwise.cloudpos) printer listener.
package com.topwise.cloudpos.aidl.printer;

import android.os.RemoteException;

public interface AidlPrinterListener {
    void onError(int error) throws RemoteException;

    void onPrintFinish() throws RemoteException;

    abstract class Stub implements AidlPrinterListener {
    }
}
