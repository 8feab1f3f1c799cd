// Stand-in for the USDK (com.usdk.apiservice) IC card insert listener.
package com.usdk.apiservice.aidl.icreader;

import android.os.RemoteException;

public interface OnInsertListener {
    void onCardInsert() throws RemoteException;

    void onFail(int error) throws RemoteException;

    abstract class Stub implements OnInsertListener {
    }
}
