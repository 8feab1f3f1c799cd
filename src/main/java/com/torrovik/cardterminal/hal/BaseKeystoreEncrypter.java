/*
 * Encryption contract with three forms. One-shot methods take and return byte arrays. Cipher
 * getters support streaming. Callback forms, including locking variants, use a DataCallback to
 * supply input, receive output and report cancellation. One decrypt overload also takes a private
 * key, prefix, salt and Context.
 */
package com.torrovik.cardterminal.hal;

import android.content.Context;

import org.bouncycastle.crypto.BufferedBlockCipher;

import java.io.IOException;

public interface BaseKeystoreEncrypter {
    byte[] decrypt(byte[] encrypted) throws Exception;

    BufferedBlockCipher decryptCipher() throws Exception;

    void decrypt(DataCallback callback) throws Exception;

    byte[] decrypt(byte[] encrypted, byte[] privateKey, byte[] prefix, byte[] salt, Context context) throws Exception;

    byte[] encrypt(byte[] notEncrypted) throws Exception;

    BufferedBlockCipher encryptCipher() throws Exception;

    void encrypt(DataCallback callback) throws Exception;

    void lockDecrypt(DataCallback callback) throws Exception;

    void lockEncrypt(DataCallback callback) throws Exception;

    interface DataCallback {
        boolean cancelled();

        byte[] dataForPrepare() throws IOException;

        void preparedData(byte[] data);
    }
}
