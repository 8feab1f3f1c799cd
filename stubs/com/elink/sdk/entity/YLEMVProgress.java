// Stand-in for the elink mPOS SDK bean com.elink.sdk.entity.YLEMVProgress (not available here): the chip data of a card read.
package com.elink.sdk.entity;

public class YLEMVProgress {
    private String panSerialNO;
    private String cardExpired;
    private String tlv;
    private String track2data;
    private String ylPan;

    public String getPanSerialNO() {
        return panSerialNO;
    }

    public void setPanSerialNO(String panSerialNO) {
        this.panSerialNO = panSerialNO;
    }

    public String getCardExpired() {
        return cardExpired;
    }

    public void setCardExpired(String cardExpired) {
        this.cardExpired = cardExpired;
    }

    public String getTlv() {
        return tlv;
    }

    public void setTlv(String tlv) {
        this.tlv = tlv;
    }

    public String getTrack2data() {
        return track2data;
    }

    public void setTrack2data(String track2data) {
        this.track2data = track2data;
    }

    public String getYlPan() {
        return ylPan;
    }

    public void setYlPan(String ylPan) {
        this.ylPan = ylPan;
    }
}
