/*
 * Reads and writes files in the app's private "conffiles" folder, or at an external path. Writes
 * store bytes as given, while reads pass through the keystore decrypt cipher unless the file name
 * is listed in KeystoreEncrypter.notEncryptFiles. A read returns a FileData whose data array is
 * sized to the file on disk and whose length field holds the bytes actually read. Failed reads
 * return null and failed writes return 0.
 */
package com.sdk.common.utils;

import android.content.Context;

import app.error.DecryptingInputStream;
import app.storage2.FileData;
import keystore.KeystoreEncrypter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConfFileIo {

  public static long writeConfFile(Context context, String fileName, byte[] data, int length) {
    File confFolder = new File(context.getFilesDir(), "conffiles");
    if (!confFolder.exists()) {
      confFolder.mkdir();
    }

    File file = new File(confFolder, fileName);
    // The missing file is created before the null-data check, so a call with null data still
    // leaves an empty file behind.
    if (!file.exists()) {
      boolean success = false;
      try {
        success = file.createNewFile();
      } catch (IOException ex) {
        ex.printStackTrace();
        return 0;
      }
      if (!success) {
        return 0;
      }
    }

    if (data == null) {
      return 0;
    }

    // Caps the write at the array size: length 100 with a 40-byte array writes and returns 40.
    final int maxLength = Math.min(length, data.length);

    // Append false truncates, so the file holds only this write.
    try (FileOutputStream fos = new FileOutputStream(file, false)) {
      fos.write(data, 0, maxLength);
    } catch (IOException ex) {
      ex.printStackTrace();
      return 0;
    }

    return maxLength;
  }

  public static FileData readConfFile(Context context, String fileName, long length) {
    File confFolder = new File(context.getFilesDir(), "conffiles");
    File file = new File(confFolder, fileName);
    if (!file.exists()) {
      return null;
    }

    InputStream is = null;
    // The buffer takes the on-disk size, which also caps how much is read, whatever length asks
    // for.
    byte[] data = new byte[(int)file.length()];
    int n = 0;

    try {
      InputStream fileStream = new FileInputStream(file);
      is = fileStream;
      if (!KeystoreEncrypter.notEncryptFiles.contains(fileName)) {
        DecryptingInputStream decis = new DecryptingInputStream(fileStream,
            KeystoreEncrypter.getDefaultInstance().decryptCipher());
        is = decis;
      }
      int toRead = (int) Math.min(length, data.length);
      int read;
      // A single read may return fewer bytes than asked, so the loop repeats until toRead bytes
      // are in or the stream ends; n counts what arrived.
      do {
        read = is.read(data, n, toRead - n);
        if (read > 0) {
          n += read;
        }
      } while (read != -1 && n < toRead);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
    finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
        }
      }
    }

    FileData fileData = new FileData(0);
    fileData.data = data;
    fileData.length = n;

    return fileData;
  }

  public static FileData readConfFileOrExternal(Context context, String fileName,
                                                long length, boolean isExternal) {
    // With isExternal, fileName is a full path and the conffiles folder is not used.
    File confFolder = isExternal? new File(fileName) :
        new File(context.getFilesDir(),"conffiles");
    File file = isExternal? confFolder : new File(confFolder, fileName);

    return readFileBytes(file, length);
  }

  public static FileData readFileBytes(File file, long length) {
    if (!file.exists()) {
      return null;
    }

    InputStream is = null;
    byte[] data = new byte[(int)file.length()];
    int n = 0;

    try {
      is = new FileInputStream(file);
      // The decrypt decision uses only the last path element, so an external path is matched
      // against notEncryptFiles by its bare name.
      if (!KeystoreEncrypter.notEncryptFiles.contains(file.getName())) {
        DecryptingInputStream decis = new DecryptingInputStream(is,
            KeystoreEncrypter.getDefaultInstance().decryptCipher());
        is = decis;
      }
      int toRead = (int) Math.min(length, data.length);
      int read;
      do {
        read = is.read(data, n, toRead - n);
        if (read > 0) {
          n += read;
        }
      } while (read != -1 && n < toRead);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
    finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    FileData res = new FileData(0);
    res.data = data;
    res.length = n;

    return res;
  }

}
