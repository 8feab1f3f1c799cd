// Stand-in for the CNEPay mPOS SDK interface library (com.cnepay.cnepayinterfacelib): a PIN entry request.
package com.cnepay.cnepayinterfacelib;

public class InputPinBean {
    public int timeout;
    public String cardNum;
}
