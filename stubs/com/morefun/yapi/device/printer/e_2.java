// Stand-in for the MoreFun YSDK print result listener (com.morefun.yapi.device.printer, obfuscated e_2).
package com.morefun.yapi.device.printer;

import android.os.RemoteException;

public interface e_2 {
    /** 0 printed, -1004 busy, -1005 paper out, -1008 overheated. */
    void onPrintResult(int result) throws RemoteException;

    abstract class b_2 implements e_2 {
    }
}
