package com.dorvovan.libpboc;

/**
 * RuPay service PRMacq key ("L" form) for setRupayServiceParam: a ciphertext, b plaintext, c nonce.
 */
public class InnerRupayPRMACQKEY_L {
    public byte[] a = new byte[16];
    public byte[] b = new byte[16];
    public byte[] c = new byte[3];
}
