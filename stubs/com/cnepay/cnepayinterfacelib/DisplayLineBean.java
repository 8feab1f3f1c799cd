// Stand-in for the CNEPay mPOS SDK interface library (com.cnepay.cnepayinterfacelib): lines to show on the reader.
package com.cnepay.cnepayinterfacelib;

public class DisplayLineBean {
    public String[] lines;
}
