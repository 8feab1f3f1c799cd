// Stand-in for the Topwise (com.topwise.cloudpos) magnetic track record.
package com.topwise.cloudpos.aidl.magcard;

public class TrackData {
    private final String first;
    private final String second;
    private final String third;

    public TrackData(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public String getFirstTrackData() {
        return first;
    }

    public String getSecondTrackData() {
        return second;
    }

    public String getThirdTrackData() {
        return third;
    }
}
