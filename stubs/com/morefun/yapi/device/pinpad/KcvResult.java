// Stand-in for the MoreFun YSDK pin pad's key check value answer (com.morefun.yapi.device.pinpad).
package com.morefun.yapi.device.pinpad;

public class KcvResult {
    private final String kcv;

    public KcvResult(String kcv) {
        this.kcv = kcv;
    }

    /** The check value as a hex string. */
    public String f() {
        return kcv;
    }
}
