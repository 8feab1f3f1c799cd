package com.selderix.i9000s.api.emv;

/** A certification authority public key of the EMV kernels: RID, key index, exponent, modulus and SHA-1 checksum (hex). */
public class CAPK {
    public String rid;
    public String index;
    public String exponent;
    public String modulus;
    public String checksum;
}
