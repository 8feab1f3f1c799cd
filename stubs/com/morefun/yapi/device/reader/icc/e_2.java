// Stand-in for the MoreFun YSDK card search listener of the chip and contactless readers
// (com.morefun.yapi.device.reader.icc, obfuscated e_2).
package com.morefun.yapi.device.reader.icc;

import android.os.Bundle;
import android.os.RemoteException;

public interface e_2 {
    /** retCode 0 = a card was found; the bundle names its "CardType" (e.g. "CPUCARD"). */
    void onSearchResult(int retCode, Bundle cardInfo) throws RemoteException;

    abstract class b_2 implements e_2 {
    }
}
