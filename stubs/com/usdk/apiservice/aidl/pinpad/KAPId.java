// Stand-in for the USDK (com.usdk.apiservice) key-application id (region and application of a key set).
package com.usdk.apiservice.aidl.pinpad;

public class KAPId {
    private final int regionId;
    private final int kapNum;

    public KAPId(int regionId, int kapNum) {
        this.regionId = regionId;
        this.kapNum = kapNum;
    }

    public int getRegionId() {
        return regionId;
    }

    public int getKapNum() {
        return kapNum;
    }
}
