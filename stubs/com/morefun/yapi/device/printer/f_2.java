// Stand-in for the MoreFun YSDK printer status handle (com.morefun.yapi.device.printer, obfuscated f_2).
package com.morefun.yapi.device.printer;

import android.os.RemoteException;

public class f_2 {
    /** 0 ready, -1004 busy, -1005 paper out, -1008 overheated; set by the run. */
    public volatile int status;

    public int u() throws RemoteException {
        return status;
    }
}
