// Stand-in for the MoreFun YSDK PIN input listener (com.morefun.yapi.device.pinpad, obfuscated k_2).
package com.morefun.yapi.device.pinpad;

import android.os.RemoteException;

public interface k_2 {
    /** result 0 = OK with the encrypted PIN block, -7006 = cancelled, -7015 = timeout, other = error. */
    void onInputResult(int result, byte[] pinBlock, String message) throws RemoteException;

    /** A key press: 123 digit, -123 backspace, 124 OK, -94 cancel. */
    void onSendKey(byte keyCode) throws RemoteException;

    abstract class b_2 implements k_2 {
    }
}
