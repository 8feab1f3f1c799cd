// Stand-in for the MoreFun YSDK pin pad cipher request (com.morefun.yapi.device.pinpad, obfuscated d_2): which key,
// which direction, the key indexes and the data.
package com.morefun.yapi.device.pinpad;

public class d_2 {
    /** Key kinds a request can name. */
    public enum c_2 {
        /** The data (TDK) working key under a master key. */
        DES_WK_TD
    }

    /** Directions. */
    public enum b_2 {
        ENCRYPT, DECRYPT
    }

    public final c_2 keyKind;
    public final b_2 mode;
    public final int[] keyIndexes;
    public final byte[] data;
    public final int length;

    public d_2(c_2 keyKind, b_2 mode, int[] keyIndexes, byte[] data, int length) {
        this.keyKind = keyKind;
        this.mode = mode;
        this.keyIndexes = keyIndexes;
        this.data = data;
        this.length = length;
    }
}
