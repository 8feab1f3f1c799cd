package com.torrovik.common;

import java.security.SecureRandom;

/**
 * Generates fresh random material for a 16-byte symmetric key.
 */
public class KeyMaterialGenerator {

    private final SecureRandom random = new SecureRandom();

    public KeyMaterialGenerator(int unused) {}

    public byte[] generate() {
        byte[] material = new byte[16];
        random.nextBytes(material);
        return material;
    }
}
