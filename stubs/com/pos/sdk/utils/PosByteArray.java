// Stand-in for the vendor POS SDK's com.pos.sdk.utils.PosByteArray (an out-parameter byte buffer
// that the device services fill).
package com.pos.sdk.utils;

public class PosByteArray {
    public byte[] buffer;
    public int len;

    public PosByteArray() {
    }

    public PosByteArray(byte[] buffer, int len) {
        this.buffer = buffer;
        this.len = len;
    }

    /** Sets the result the way the device service hands it back. */
    public void set(byte[] data) {
        this.buffer = data == null ? null : data.clone();
        this.len = data == null ? 0 : data.length;
    }
}
