/*
 * Holds a copied byte range in data, with count as its length for hex output, and a separate
 * four-byte buffer that matches compares, together with valueLength, against another array.
 */
package app.qrcode;

import app.codec3.ByteUtil;

public class ByteBuffer2 {
    public byte[] data;
    public int count;
    public int valueLength;
    public byte[] buffer=new byte[4];
    public String toGbkString() {
        return ByteUtil.bytesToGbkString(data);
    }
    public String toHexStringPadded(boolean upper) {
        // count * 2 is the number of hex digits, two per byte: count 3 asks for 6 digits.
        return ByteUtil.bytesToHexTrimmed(data, count * 2, 0, upper);
    }
    public String toPaddedHex() {
        return toHexStringPadded(true);
    }
    public void copyFrom(byte[] data, int start, int length) {
        this.count=length;
        this.data=  new byte[length];
        ByteUtil.safeArrayCopy(this.data, 0, data, start, length);
    }
    public boolean matches(byte[] other) {
        return valueLength == other.length && ByteUtil.compareBytes(buffer, 0, other, 0, other.length) == 0;
    }
}
