package com.sdk.common.utils;

import android.content.Context;

import app.error.DecryptingInputStream;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTlvs;
import keystore.KeystoreEncrypter;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to load a TLVfile into a BerTlvs object
 *
 */
public class TlvFileLoader {

    /**
     * This method loads a tlv data file inside a TLV group. the file should be encrypted
     *
     * @param context context
     * @param tlvFileName TLV file name
     * @return Tlv group
     */
    public static BerTlvs loadTlvFile(final Context context,
                                       final String tlvFileName) {
        final List<Byte> fileBytes = new ArrayList<>();
        DecryptingInputStream decryptingStream = null;
        FileInputStream fis = null;
        // Any failure to open, decrypt or decode lands in the catch below, and the method then
        // returns null, so callers must check for it.
        try {
            fis
                    = new FileInputStream(
                    context.getFilesDir() + "/conffiles/" + tlvFileName);

            decryptingStream = new DecryptingInputStream(
                    fis, KeystoreEncrypter.getDefaultInstance().decryptCipher());
            int aByte;

            // read() gives -1 only at end of stream and 0 to 255 otherwise; the cast keeps the low
            // eight bits, so 200 is stored as -56.
            while ((aByte = decryptingStream.read()) != -1)
                fileBytes.add((byte) aByte);

            final byte[] bytesOfFile = new byte[fileBytes.size()];
            for (int i = 0; i < fileBytes.size(); i++)
                bytesOfFile[i] = fileBytes.get(i);

            return new BerTlvParser().parse(bytesOfFile, 0, bytesOfFile.length);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            // decryptingStream is still null when opening the file or getting the cipher fails, so only
            // the file stream, if it was opened, is closed then.
            if (decryptingStream != null)
                try {
                    decryptingStream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            else if (fis != null)
                try {
                    fis.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }
}
