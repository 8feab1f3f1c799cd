// Stand-in for the CNEPay mPOS SDK interface library (com.cnepay.cnepayinterfacelib): listener OnLineICProcessListener.
package com.cnepay.cnepayinterfacelib;

public interface OnLineICProcessListener {
    void onSuccess(NotifyPBOCData data);
    void onEorror(int code, String message);
}
