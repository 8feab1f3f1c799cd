package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;

import cipher.BlockCipher;
import cipher.CipherEngine;

public interface AndroidCypher {
    CipherEngine cipherBlockBuffered();
    CipherEngine cipherBlockBufferedPadded();
    BlockCipher cryptEngine();
    byte[] emptyBytes();
    byte[] getDecryptedKey(Context context, String rawKey);
}
