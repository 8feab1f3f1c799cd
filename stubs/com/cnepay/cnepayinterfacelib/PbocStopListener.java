// Stand-in for the CNEPay mPOS SDK interface library (com.cnepay.cnepayinterfacelib): listener PbocStopListener.
package com.cnepay.cnepayinterfacelib;

public interface PbocStopListener {
    void success();
}
