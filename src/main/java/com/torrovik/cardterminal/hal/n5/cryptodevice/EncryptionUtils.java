package com.torrovik.cardterminal.hal.n5.cryptodevice;

/**
 * Encryption utils class.
 */
public class EncryptionUtils {

    /**
     * Gets zero data field. (8 bytes)
     *
     * @return zero data field.
     */
    public static byte[] getZeroData() {
        // Each call returns a fresh array, so a caller that changes it cannot affect other
        // callers.
        return new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    }
}
