/*
 * Lets key handlers work with either 3DES or AES through one set of BouncyCastle cipher factories,
 * a zero block and a key decryptor.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;

public interface AndroidCypher {
    BufferedBlockCipher cipherBlockBuffered();
    BufferedBlockCipher cipherBlockBufferedPadded();
    BlockCipher cryptEngine();
    byte[] emptyBytes();
    byte[] getDecryptedKey(Context context, String rawKey);
}
