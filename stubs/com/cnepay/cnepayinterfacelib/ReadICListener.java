// Stand-in for the CNEPay mPOS SDK interface library (com.cnepay.cnepayinterfacelib): listener ReadICListener.
package com.cnepay.cnepayinterfacelib;

public interface ReadICListener {
    void onSuccess(CardInfo cardInfo);
    void onError(int code, String message);
}
