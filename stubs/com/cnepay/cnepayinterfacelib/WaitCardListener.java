// Stand-in for the CNEPay mPOS SDK interface library (com.cnepay.cnepayinterfacelib): listener WaitCardListener.
package com.cnepay.cnepayinterfacelib;

public interface WaitCardListener {
    void onSuccess(int cardType);
    void onError(int code, String message);
}
