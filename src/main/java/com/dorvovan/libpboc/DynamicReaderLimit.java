package com.dorvovan.libpboc;

/**
 * Dynamic reader limit entry passed in arrays to setPaywaveDrl: a is the length of b, c[0] the flags byte, d/e/f
 * further values (each copy is clamped to the array size).
 */
public class DynamicReaderLimit {
    public byte a;
    public byte[] b = new byte[16];
    public byte[] c = new byte[1];
    public byte[] d = new byte[6];
    public byte[] e = new byte[6];
    public byte[] f = new byte[6];
}
