// Stand-in for the CNEPay mPOS SDK interface library (com.cnepay.cnepayinterfacelib): listener InputPinListener.
package com.cnepay.cnepayinterfacelib;

public interface InputPinListener {
    void onSuccess(CardInfo cardInfo);
    void onError(int code, String message);
}
