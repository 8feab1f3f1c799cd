/*
 * Decrypts Base64 text with AES, using the key field's bytes as the AES key. The single AESEngine
 * has no chaining mode, and Bouncy Castle's padded cipher defaults to PKCS7 padding.
 */
package steg;

import android.util.Base64;

import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;

import org.bouncycastle.crypto.engines.AESEngine;

import org.bouncycastle.crypto.params.KeyParameter;

public class MessageDecryptor {

   /**
    * Encoded with the platform default charset; AES accepts only 16, 24 or 32 bytes, otherwise
    * init throws.
    */
   public String key = "REPLACE_WITH_KEY";

    public MessageDecryptor() {
    }

    /**
     * getOutputSize gives an upper bound for the buffer. processBytes plus doFinal give the real
     * length, with padding removed when decrypting, and the result is copied to an array of
     * exactly that length. doFinal throws on bad padding.
     */
    public static byte[] runCipher(
            PaddedBufferedBlockCipher
                    cipher,
            byte[] data)
            throws Exception {
        byte[] buf = new byte[cipher.getOutputSize(
                data.length)];
        int len = cipher.processBytes(
                data, 0, data.length, buf, 0);
        len += cipher.doFinal(
                buf, len);
        byte[] out = new byte[len];
        System.arraycopy(
                buf, 0, out, 0, len);
        return out;
    }

    public byte[] decrypt(String encrypted_message) throws Exception {
        PaddedBufferedBlockCipher c0 = new
                PaddedBufferedBlockCipher(new AESEngine());
        KeyParameter keyParam = new KeyParameter(key.getBytes());
        c0.init(false, keyParam);
        byte[] bb = Base64.decode(encrypted_message.getBytes(), Base64.DEFAULT);
        return runCipher(c0, bb);
    }


}
