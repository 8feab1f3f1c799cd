// Stand-in for the elink mPOS SDK bean com.elink.sdk.entity.YLTrackDataInfo (not available here): the tracks of a card read.
package com.elink.sdk.entity;

public class YLTrackDataInfo {
    private String secondTrack;
    private String thirdTrack;

    public String getSecondTrack() {
        return secondTrack;
    }

    public void setSecondTrack(String secondTrack) {
        this.secondTrack = secondTrack;
    }

    public String getThirdTrack() {
        return thirdTrack;
    }

    public void setThirdTrack(String thirdTrack) {
        this.thirdTrack = thirdTrack;
    }
}
