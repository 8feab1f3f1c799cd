// Stand-in for the MoreFun YSDK magnetic card search listener (com.morefun.yapi.device.reader.mag, obfuscated d_2).
package com.morefun.yapi.device.reader.mag;

import android.os.RemoteException;

public interface d_2 {
    /** retCode 0 = a card was swiped and read. */
    void onSearchResult(int retCode, a_2 magData) throws RemoteException;

    abstract class b_2 implements d_2 {
    }
}
