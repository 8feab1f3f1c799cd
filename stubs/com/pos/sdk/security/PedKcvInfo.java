// Stand-in for the vendor POS SDK's com.pos.sdk.security.PedKcvInfo: the key check value asked
// for or checked on a PED key write (checkMode 0 = none, otherwise checkBuf holds the expected KCV).
package com.pos.sdk.security;

import java.util.Arrays;

public class PedKcvInfo {
    public int checkMode;
    public byte[] checkBuf;

    public PedKcvInfo() {
    }

    public PedKcvInfo(int checkMode, byte[] checkBuf) {
        this.checkMode = checkMode;
        this.checkBuf = checkBuf;
    }

    @Override
    public String toString() {
        return "PedKcvInfo{checkMode=" + checkMode + ", checkBuf=" + Arrays.toString(checkBuf) + "}";
    }
}
