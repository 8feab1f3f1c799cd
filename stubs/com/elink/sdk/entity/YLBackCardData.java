// Stand-in for the elink mPOS SDK bean com.elink.sdk.entity.YLBackCardData (not available here): the card a wait-for-card gave.
package com.elink.sdk.entity;

import com.elink.sdk.enums.YLCardType;

public class YLBackCardData {
    private YLCardType ylCardType;
    private YLEMVProgress emvProgressData;
    private YLTrackDataInfo trackDataInfo;

    public YLCardType getYlCardType() {
        return ylCardType;
    }

    public void setYlCardType(YLCardType ylCardType) {
        this.ylCardType = ylCardType;
    }

    public YLEMVProgress getEmvProgressData() {
        return emvProgressData;
    }

    public void setEmvProgressData(YLEMVProgress emvProgressData) {
        this.emvProgressData = emvProgressData;
    }

    public YLTrackDataInfo getTrackDataInfo() {
        return trackDataInfo;
    }

    public void setTrackDataInfo(YLTrackDataInfo trackDataInfo) {
        this.trackDataInfo = trackDataInfo;
    }
}
