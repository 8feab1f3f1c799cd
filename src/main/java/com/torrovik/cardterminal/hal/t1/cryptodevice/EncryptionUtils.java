/*
 * Pads byte arrays to 8-byte blocks in PKCS#7 style.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

public class EncryptionUtils {

    private static final String TAG = "EncryptionUtils";


    public static byte[] getPadding(byte[] b){
        final byte blockSize = 8;

        //Padding of bytes PKCS7
        int padding = blockSize - (b.length % blockSize);

        // This always adds 1 to 8 bytes. For example, 13 bytes get three bytes of 0x03 (16 in
        // total), and 16 bytes get a full extra block of eight 0x08.
        byte[] finalBuffer = new byte[b.length + padding];

        System.arraycopy(b, 0, finalBuffer, 0, b.length);
        for (int i = 0; i < padding; i++) {
            finalBuffer[b.length + i] = (byte) padding;
        }

        return  finalBuffer;
    }

}
