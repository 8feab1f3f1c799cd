// Stand-in for the CNEPay mPOS SDK interface library (com.cnepay.cnepayinterfacelib): listener UpdateWorkingKeyListener.
package com.cnepay.cnepayinterfacelib;

public interface UpdateWorkingKeyListener {
    void onSuccess();
    void onError(int code, String message);
}
