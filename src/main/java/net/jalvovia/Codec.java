/*
 * Declares a pair of byte-array transforms, encode and decode, plus an integer checksum over data
 * and the block size they work in.
 */
package net.jalvovia;

public interface Codec {

    public byte[] encode (byte[] plain);
    public byte[] decode (byte[] cipher);
    public int    checksum(byte[] data);
    public int    getBlockSize();
}
