// Stand-in for the CNEPay mPOS SDK interface library (com.cnepay.cnepayinterfacelib): the card data handed to the host.
package com.cnepay.cnepayinterfacelib;

public class CardInfo {
    public String pass;
    public String cardNo;
    public String track1;
    public String track2;
    public String track3;
    public String cardSerial;
    public String icData;

    public String getPass() {
        return pass;
    }

    public void setPass(String value) {
        pass = value;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String value) {
        cardNo = value;
    }

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String value) {
        track1 = value;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String value) {
        track2 = value;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String value) {
        track3 = value;
    }

    public String getCardSerial() {
        return cardSerial;
    }

    public void setCardSerial(String value) {
        cardSerial = value;
    }

    public String getIcData() {
        return icData;
    }

    public void setIcData(String value) {
        icData = value;
    }
}
