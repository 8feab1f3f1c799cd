/*
 * Computes a combined fingerprint of the configuration files named in a list file. loadLists fills
 * fileList from "filelist.txt", optionally removing names found in "exclude.txt", and
 * computeDigest then hashes each listed file with SHA-1 and adds the 20-byte hashes together byte
 * by byte. There are two hashing paths. hashConfFile reads the raw stored bytes through
 * MessageDigest, while hashConfFileWith and hashFile first decrypt any file not in
 * KeystoreEncrypter.notEncryptFiles and use a Bouncy Castle Digest.
 */
package com.sdk.common.utils;

import android.content.Context;

import app.cashbox2.AppSettings;
import app.error.DecryptingInputStream;
import app.storage2.FilesUtils;
import keystore.KeystoreEncrypter;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ConfigFileDigest {
  private static final int BUF_SIZE = 65536;
  public static final String EXCLUDE_FILE_NAME = "exclude.txt";

  /**
   * Feeds the whole stream to digest in 64 KiB chunks and returns its final value, or null if
   * opening, decrypting or reading fails.
   */
  public static byte[] hashFile(Context context, File file, Digest digest) {
    InputStream is = null;
    try {
      byte buf[] = new byte[BUF_SIZE];
      String fileName = file.getName();
      InputStream encIS = new FileInputStream(file);
      is = encIS;

      // Files not in KeystoreEncrypter.notEncryptFiles go through the keystore decrypt cipher, so the
      // hash covers the plaintext.
      if (!KeystoreEncrypter.notEncryptFiles.contains(fileName)) {
        DecryptingInputStream decis = new DecryptingInputStream(encIS,
            KeystoreEncrypter.getDefaultInstance().decryptCipher());
        is = decis;
      }

      int n = 0;
      do {
        n = is.read(buf);
        if (n > 0) {
          digest.update(buf, 0, n);
        }
      } while (n != -1);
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

    byte[] hash;
    // Output size follows the digest type: 20 bytes for SHA1Digest, 32 for any other.
    if (digest instanceof SHA1Digest) {
      hash = new byte[20];
    } else {
      hash = new byte[32];
    }
    digest.doFinal(hash, 0);

    return hash;
  }

  /**
   * Hashes the stored bytes as they lie on disk, without decryption. Returns null for an unknown
   * algorithm name, when FilesUtils.getFile gives null, or on a read error.
   */
  public static byte[] hashConfFile(Context context, String fileName, String algorithm) {
    MessageDigest digest=null;

    try {
      digest = MessageDigest.getInstance(algorithm);
    }
    catch (NoSuchAlgorithmException ex) {
      ex.printStackTrace();
      return null;
    }

    File file = FilesUtils.getFile(context, "conffiles", fileName);
    if (file != null) {
      try (InputStream is = new FileInputStream(file)) {
        byte buf[] = new byte[8192];
        int n = 0;

        do {
          n = is.read(buf);
          if (n > 0) {
            digest.update(buf, 0, n);
          }
        } while (n != -1);
      }
      catch (IOException ex) {
        ex.printStackTrace();
        return null;
      }

      return digest.digest();
    }

    return null;
  }

  public static byte[] hashConfFileWith(Context context, String fileName, Digest digest) {
    File file = FilesUtils.getFile(context, "conffiles", fileName);
    if (file != null) {
      return hashFile(context, file, digest);
    }

    return null;
  }

  /**
   * Holds a set of file names read from a conffiles text file, one per line, with a shared cursor
   * for walking it through first and next. Because it is a set, duplicate lines collapse and
   * iteration order is not the file order.
   */
  public class FileList {
    public Set<String> entries = new HashSet<String>();
    public Iterator iterator;
    public String fileName;

    public FileList(String fileName) {
      this.fileName = fileName;
    }

    /**
     * Walks fl with fl's own cursor, so calling this resets fl's iteration.
     */
    public void subtract(FileList fl) {
      String entry = fl.first();
      while (entry != null && !entry.isEmpty()) {
        entries.remove(entry);
        entry = fl.next();
      }
    }

    public void add(String entry) {
      entries.add(entry);
    }

    public boolean isEmpty() {
      return entries.isEmpty();
    }

    /**
     * The set is cleared first, so a failed open returns false and leaves the set empty.
     */
    public boolean load(Context context) {
      entries.clear();

      Reader reader = FilesUtils.openReader(context, "conffiles", fileName);
      if (reader == null) {
        return false;
      }

      try (BufferedReader br = new BufferedReader(reader)) {
        String line = br.readLine();;

        while (line != null) {
          entries.add(line);
          line = br.readLine();
        }
      }
      catch (IOException ex) {
        ex.printStackTrace();
        return false;
      }

      return true;
    }

    public String first() {
      iterator = entries.iterator();
      return next();
    }

    /**
     * Overwrites the file with each entry followed by CRLF; the line order follows the set.
     */
    public boolean save(Context context) {
      Writer writer = FilesUtils.openWriter(context, "conffiles", fileName, false);
      if (writer == null) {
        return false;
      }

      try (writer) {
        for (String entry : entries) {
          writer.append(entry).append("\r\n");
        }

        writer.flush();
      }
      catch (IOException ex) {
        ex.printStackTrace();
        return false;
      }

      return true;
    }

    public boolean contains(String entry) {
      return entries.contains(entry);
    }

    /**
     * Returns "" once the cursor is exhausted, and callers treat "" as the end. Must follow
     * first(), which creates the iterator.
     */
    public String next() {
      if (iterator.hasNext()) {
        return (String)iterator.next();
      }

      return "";
    }
  }

  public FileList getFileList() {
    return fileList;
  }

  /**
   * When needExcludeFiles is true, names in exclude.txt are removed from the freshly loaded list.
   */
  public final void loadLists(Context context, boolean needExcludeFiles) {
    fileList.load(context);
    if (needExcludeFiles) {
      FileList excludeList = new FileList(EXCLUDE_FILE_NAME);
      excludeList.load(context);
      fileList.subtract(excludeList);
    }
  }

  /**
   * Each file's 20-byte hash is added into the result byte by byte with wrap-around; for example
   * 0xF0 + 0x20 gives 0x10. Because addition does not depend on order, the set's iteration order
   * does not change the result. Files whose hash fails are skipped, and an empty list yields 20
   * zero bytes.
   */
  public byte[] computeDigest(Context context, boolean needExcludeFiles) {
    int sz = 20;
    byte[] sdkFilesHash = new byte[sz];

    loadLists(context, needExcludeFiles);
    String fileName = fileList.first();

    while (fileName != null && fileName.length() > 0) {
      byte[] h = null;
      // AppSettings.tap2Phone selects the decrypting Bouncy Castle path; otherwise the raw stored
      // bytes are hashed.
      if (AppSettings.tap2Phone) {
        h = hashConfFileWith(context, fileName, new SHA1Digest());
      } else {
        h = hashConfFile(context, fileName, "SHA-1");
      }
      if (h != null) {
        for (int i = 0; i < sz; ++i) {
          sdkFilesHash[i] += h[i];
        }
      }
      fileName = fileList.next();
    }

    return sdkFilesHash;
  }

  /**
   * Declared after the methods, but it is initialised with the instance, before any method can
   * run.
   */
  public FileList fileList = new FileList("filelist.txt");
}
