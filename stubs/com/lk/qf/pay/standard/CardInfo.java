// Stand-in for the com.lk.qf.pay mPOS SDK (outside host-app SDK, not served): only what app.mpos.BluetoothMPos uses.
package com.lk.qf.pay.standard;

public class CardInfo {
    public String cardNo;
    public String track2;
    public String track3;
    public String icData;
    public String cardExp;
    public String panSerial;
    public int cardType;

    public void setCardNo(String cardNo) { this.cardNo = cardNo; }

    public void setTrack2(String track2) { this.track2 = track2; }

    public void setTrack3(String track3) { this.track3 = track3; }

    public void setIcData(String icData) { this.icData = icData; }

    public void setCardExp(String cardExp) { this.cardExp = cardExp; }

    public void setPanSerial(String panSerial) { this.panSerial = panSerial; }

    public void setCardType(int cardType) { this.cardType = cardType; }
}
