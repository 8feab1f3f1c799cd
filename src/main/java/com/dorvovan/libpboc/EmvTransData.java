package com.dorvovan.libpboc;

/**
 * Transaction data handed to the native kernel by emvProcessFlow1 / EmvL2 (one byte or byte string per field, in
 * the order the kernel reads them).
 */
public class EmvTransData {
    /** a: algorithm (0 RSA, 1 SM); b: process flow type. */
    public byte a;
    public byte b;
    /** c..j: merchant id, terminal id, amount, currency, date, random, time, type (ASCII or BCD as filled). */
    public byte[] c;
    public byte[] d;
    public byte[] e;
    public byte[] f;
    public byte[] g;
    public byte[] h;
    public byte[] i;
    public byte[] j;
    /** k: transaction type; l..u: flags (contactless, card source, online, force online, ...). */
    public byte k;
    public byte l;
    public byte m;
    public byte n;
    public byte o;
    public byte p;
    public byte q;
    public byte r;
    public byte s;
    public byte t;
    public byte u;
    public byte[] v;
    public byte[] w;
    public byte x;
    public byte[] y;
    public byte[] z;
    public byte A;
    public byte B;
    public byte C;
    /** The AID read back by the kernel. */
    public byte[] aid;
}
