// Stand-in for the elink mPOS SDK bean com.elink.sdk.entity.YLKeyData (not available here): work keys (hex) the host sends.
package com.elink.sdk.entity;

public class YLKeyData {
    private String pinKeyData;
    private String macKeyData;
    private String track2KeyData;

    public String getPinKeyData() {
        return pinKeyData;
    }

    public void setPinKeyData(String pinKeyData) {
        this.pinKeyData = pinKeyData;
    }

    public String getMacKeyData() {
        return macKeyData;
    }

    public void setMacKeyData(String macKeyData) {
        this.macKeyData = macKeyData;
    }

    public String getTrack2KeyData() {
        return track2KeyData;
    }

    public void setTrack2KeyData(String track2KeyData) {
        this.track2KeyData = track2KeyData;
    }
}
