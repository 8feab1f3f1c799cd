package com.selderix.sdk.pinpad.utils;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

public final class SM4 {
    /**
     * SM4 (GB/T 32907) in ECB mode: encrypts the first len bytes of data (whole 16-byte blocks) under key.
     */
    public static byte[] SM4EncryptECB(byte[] key, byte[] data, int len) {
        SM4Engine engine = new SM4Engine();
        engine.init(true, new KeyParameter(key, 0, 16));
        byte[] out = new byte[len];
        for (int i = 0; i + 16 <= len; i += 16) {
            engine.processBlock(data, i, out, i);
        }
        return out;
    }
}
