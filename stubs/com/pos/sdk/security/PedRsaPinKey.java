// Stand-in for the vendor POS SDK's com.pos.sdk.security.PedRsaPinKey: the ICC public key used to
// encipher an offline PIN.
package com.pos.sdk.security;

public class PedRsaPinKey {
    public byte[] modulus;
    public byte[] exponent;
    public byte[] iccRandom;

    public PedRsaPinKey() {
    }

    public PedRsaPinKey(byte[] modulus, byte[] exponent, byte[] iccRandom) {
        this.modulus = modulus;
        this.exponent = exponent;
        this.iccRandom = iccRandom;
    }
}
