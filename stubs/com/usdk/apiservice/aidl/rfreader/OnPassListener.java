// Stand-in for the USDK (com.usdk.apiservice) contactless card listener.
package com.usdk.apiservice.aidl.rfreader;

import android.os.RemoteException;

public interface OnPassListener {
    void onCardPass(int cardType) throws RemoteException;

    void onFail(int error) throws RemoteException;

    abstract class Stub implements OnPassListener {
    }
}
