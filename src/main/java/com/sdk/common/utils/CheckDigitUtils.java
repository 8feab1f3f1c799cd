/*
 * Checks a serial number whose last character is a Luhn check digit. Also stores a serial number
 * in an encrypted config file and puts a hash of it in preferences.
 */
package com.sdk.common.utils;

import android.content.Context;

import org.bouncycastle.crypto.io.CipherOutputStream;
import app.error.FileNames;
import keystore.HashUtils;
import keystore.KeystoreEncrypter;
import app.storage2.FilesUtils;
import app.crypto2.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CheckDigitUtils {
    public static boolean hasBadCheckDigit(String vsn) {
        //Последний символ - контрольная цифра, сумма вычисляется по алгоритму Луна.
        if (vsn.isEmpty() || vsn.length() <= 1)
            return true;

        String trimmed = StringUtil.trimRange(vsn, 1, 0);
        // The last character must be a digit; otherwise Byte.parseByte throws
        // NumberFormatException.
        byte checkDigit = Byte.parseByte(String.valueOf(vsn.toCharArray()[vsn.length() - 1]));
        // Non-digit characters such as separators are dropped before summing.
        String digits = trimmed.replaceAll("[^\\d]", "");
        char[] values = digits.toCharArray();

        int sum = 0;
        for (int i = 0; i < values.length; i++) {
            int toMultiply;
            // The digit-count parity decides which positions are doubled, so that doubling always
            // starts from the rightmost digit. Example: 7992739871 has 10 digits, so the odd
            // indices 9, 2, 3, 8, 1 double to 9, 4, 6, 7, 2 (sum 28), the rest sum to 39, and the
            // total is 67.
            if (digits.length() % 2 == 0) {
                if (i % 2 == 1) {
                    toMultiply = Byte.parseByte(String.valueOf(values[i])) << 1;
                    if (toMultiply > 9)
                        toMultiply -= 9;
                    sum += toMultiply;
                } else {
                    sum = Byte.parseByte(String.valueOf(values[i])) + sum;
                }
            } else {
                if (i % 2 == 0) {
                    toMultiply = Byte.parseByte(String.valueOf(values[i])) << 1;
                    if (toMultiply > 9)
                        toMultiply -= 9;
                    sum += toMultiply;
                } else {
                    sum = Byte.parseByte(String.valueOf(values[i])) + sum;
                }
            }
        }
        // Continuing the example, 67 * 9 = 603 and 603 % 10 = 3, so 3 is the matching check digit.
        // A mismatch returns true.
        return (byte) (sum * 9 % 10) != checkDigit;
    }

    /**
     * Errors are printed and swallowed, so the caller gets no indication of failure.
     */
    public static void saveVsn(Context context, String terminalSN) {
        CipherOutputStream confWriter = null;
        boolean written = false;
        try {
            File confFile;
            confFile = new File(FilesUtils.getConfDir(context),
                    FileNames.ConfigFile.CONF_FILE_VSN.fileName);
            if (!confFile.exists()) {
                if (!confFile.createNewFile()) {
                    if (confFile.length() != 0) {
                        return;
                    }
                }
            }
            // FileOutputStream truncates an existing file, so any previous serial number is
            // replaced.
            FileOutputStream fileOut = new FileOutputStream(confFile);
            try {
                confWriter = new CipherOutputStream(fileOut,
                        KeystoreEncrypter.getDefaultInstance().encryptCipher());
            } catch (Exception e) {
                // Closes the raw stream when the cipher cannot be created. The rethrown exception
                // is only printed by the outer catch, so nothing is written or hashed.
                fileOut.close();
                throw e;
            }

            confWriter.write(terminalSN.getBytes());
            written = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (confWriter != null) {
                try {
                    confWriter.flush();
                    confWriter.close();

                    // Runs only when the write above succeeded. It is also skipped when flush or
                    // close throws.
                    if (written) {
                        HashUtils.PreferenceAccess.writePreference(context,
                                HashUtils.PreferenceHashKey.VSN,
                                HashUtils.hashString(terminalSN));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
