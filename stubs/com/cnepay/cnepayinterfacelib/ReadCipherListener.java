// Stand-in for the CNEPay mPOS SDK interface library (com.cnepay.cnepayinterfacelib): listener ReadCipherListener.
package com.cnepay.cnepayinterfacelib;

public interface ReadCipherListener {
    void onSuccess(CardInfo cardInfo);
    void onError(int code, String message);
}
