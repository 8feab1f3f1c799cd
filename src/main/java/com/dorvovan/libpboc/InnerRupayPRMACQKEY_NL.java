package com.dorvovan.libpboc;

/**
 * RuPay service PRMacq key ("NL" form, up to ten) for setRupayServiceParam: a key index, b PRMacqKey, c KCV.
 */
public class InnerRupayPRMACQKEY_NL {
    public byte a;
    public byte[] b = new byte[16];
    public byte[] c = new byte[3];
}
