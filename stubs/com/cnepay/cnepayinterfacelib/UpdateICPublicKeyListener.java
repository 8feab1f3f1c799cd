// Stand-in for the CNEPay mPOS SDK interface library (com.cnepay.cnepayinterfacelib): listener UpdateICPublicKeyListener.
package com.cnepay.cnepayinterfacelib;

public interface UpdateICPublicKeyListener {
    void onSuccess();
    void onError(int code, String message);
}
