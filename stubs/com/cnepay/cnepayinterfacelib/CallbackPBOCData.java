// Stand-in for the CNEPay mPOS SDK interface library (com.cnepay.cnepayinterfacelib): the host answer handed to the card.
package com.cnepay.cnepayinterfacelib;

public class CallbackPBOCData {
    public String authCode;
    public byte[] pbocData;

    public String getAuthCode() {
        return authCode;
    }

    public byte[] getPbocData() {
        return pbocData;
    }
}
