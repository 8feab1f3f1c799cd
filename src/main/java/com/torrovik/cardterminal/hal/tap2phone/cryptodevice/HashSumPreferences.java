/*
 * Computes and verifies a hash over the raw bytes of one shared-preferences XML file, so code that
 * writes through PreferenceStore calls save after a change and code that reads calls check. read
 * loads the whole file, calculate hashes it with HashUtils, and HashUtils stores and compares the
 * hash under the PREFERENCES key. A missing file is treated as zero bytes.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

import keystore.HashUtils;

class HashSumPreferences {

    public HashSumPreferences() {}

    private static String calculate(Context context) {
        final byte[] bytes = read(context);
        return HashUtils.hashBytes(bytes);
    }

    public static boolean check(Context context) {
        final byte[] bytes = read(context);
        return HashUtils.verifyHash(context, HashUtils.PreferenceHashKey.PREFERENCES, bytes);
    }

    public static void save(Context context) {
        final String hash = calculate(context);
        HashUtils.PreferenceAccess.writePreference(context,
                HashUtils.PreferenceHashKey.PREFERENCES, hash);
    }

    /**
     * Any exception while reading leaves the empty array as the result, so the hash is then taken
     * over no bytes.
     */
    private static byte[] read(final Context context) {
        final File file = getFilePreferences(context);

        if(!file.exists()) {
            return new byte[] {};
        }

        byte[] fileBuffer = new byte[] {};
        try (InputStream inputStream = new FileInputStream(file)) {

            // The buffer is sized from the file length taken before reading, and the loop copies
            // only bytesRead bytes from a short final block.
            ByteBuffer result = ByteBuffer.allocate((int) file.length());
            int readBlockSize = 4096;
            byte[] block = new byte[readBlockSize];

            int bytesRead;
            while ( (bytesRead = inputStream.read(block)) != -1 ) {

                if (readBlockSize == bytesRead) {
                    result.put(block);
                } else {
                    result.put(block, 0, bytesRead);
                }
            }

            fileBuffer = result.array();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileBuffer;

    }

    /**
     * True when the file is absent or has length zero.
     */
    public static boolean isEmpty(final Context context) {
        final File file = getFilePreferences(context);
        return !file.exists() || file.length() == 0;
    }

    /**
     * The path is built under getFilesDir()/shared_prefs with a fixed file name.
     */
    private static File getFilePreferences(final Context context) {
        String appDataDirPath = context.getFilesDir().getAbsolutePath();
        String SHARED_PREF_DIRNAME = "shared_prefs";
        String SHARED_PREF_FULLPATH = appDataDirPath + File.separator + SHARED_PREF_DIRNAME;
        String checkFileName = "com.torrovik.cardterminal_preferences.xml";
        File file = new File(SHARED_PREF_FULLPATH, checkFileName);
        return file;
    }

}
