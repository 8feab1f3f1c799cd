// Stand-in for the vendor POS SDK's com.pos.sdk.emvcore.PosEmvSmCapk: a certification authority
// public key for SM2 (point Px, Py).
package com.pos.sdk.emvcore;

public class PosEmvSmCapk {
    public byte[] RID = new byte[5];
    public byte KeyID;
    public byte HashInd;
    public byte ArithInd;
    public byte[] Px = new byte[32];
    public byte[] Py = new byte[32];
    public short ExponentLen;
    public byte[] Exponent = new byte[3];
    public byte[] ExpDate = new byte[3];
    public byte[] checkSum = new byte[32];
}
