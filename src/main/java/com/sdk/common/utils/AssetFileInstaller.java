/*
 * Installs files bundled under an asset folder into a folder of the app's files directory,
 * skipping files that are already there. In plain mode the bytes are copied as they are. When
 * AppSettings.tap2Phone is set, files pass through the keystore cipher unless listed in
 * notEncryptFiles. Generic certificate files are instead encrypted line by line and written as hex
 * lines, and a hash of their plaintext is stored in preferences under a key chosen from the file
 * name. The first I/O failure deletes that file and makes copyAssetDir return false.
 */
package com.sdk.common.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseKeystoreEncrypter;

import org.bouncycastle.crypto.io.CipherOutputStream;
import app.codec4.HexUtil;
import app.error.FileNames;
import keystore.HashUtils;
import keystore.KeystoreEncrypter;
import app.cashbox2.AppSettings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class AssetFileInstaller {

	/**
	 * Computed once when the class initializes. copyStreamEncrypted writes the names in this list
	 * without encryption.
	 */
	public static ArrayList<String> notEncryptFiles = AbstractTerminal
			.getNotEncryptFiles(AbstractTerminal.getNoEncFle_app());

	public static void copyStream(InputStream is, OutputStream os)
			throws IOException {
		byte[] buffer = new byte[4096];
		int length;

		while ((length = is.read(buffer)) != -1) {
			os.write(buffer, 0, length);
		}
	}

	/**
	 * If the cipher cannot be created for a file that needs encryption, an IOException is thrown
	 * and nothing is written to os.
	 */
	public static void copyStreamEncrypted(InputStream is,
			OutputStream os,
			String fileName) throws IOException {
		int length;
		CipherOutputStream cos = null;
		byte[] buffer = new byte[65536];
		try {
			if (!notEncryptFiles.contains(fileName)) {
				cos = new CipherOutputStream(os, KeystoreEncrypter
						.getDefaultInstance().encryptCipher());
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		while ((length = is.read(buffer)) != -1) {
			if (notEncryptFiles.contains(fileName)) {
				os.write(buffer, 0, length);
			} else if (null != cos) {
				try {
					cos.write(buffer, 0, length);
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
		}
		// Closing the cipher stream writes its final block; without the close, the last ciphertext
		// bytes would be missing.
		if (null != cos) {
			try {
				cos.flush();
				cos.close();
			} catch (Exception e) {
				throw new IOException(e);
			}
		}
	}

	public static boolean isCertFile(
			FileNames.ConfigFile configFile) {
		return configFile == FileNames.ConfigFile.CERT_FILE_ROOT
				|| configFile == FileNames.ConfigFile.CERT_FILE_CAD
				|| configFile == FileNames.ConfigFile.CERT_FILE_TERM;
	}

	public static void saveCertificate(Context context, String fileName,
			String[] lines) {
		// Each line gets a trailing newline, so ["a", "b"] is hashed as "a\nb\n".
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			sb.append(line).append("\n");
		}
		HashUtils.PreferenceHashKey key;
		// The key is chosen by a substring of the file name. Any other name returns without
		// storing a hash.
		if (fileName.contains("generic_root_cert")) {
			key = HashUtils.PreferenceHashKey.ROOT_GENERIC_CERT;
		} else if (fileName.contains("generic_cad_cert")) {
			key = HashUtils.PreferenceHashKey.CAD_GENERIC_CERT;
		} else if (fileName.contains("generic_term_cert")) {
			key = HashUtils.PreferenceHashKey.TERM_GENERIC_CERT;
		} else {
			return;
		}

		HashUtils.PreferenceAccess.writePreference(context, key, HashUtils.hashString(sb.toString()));
	}

	/**
	 * Reads one byte at a time and splits on newline bytes. A line is stored only when a
	 * non-newline byte follows it, so runs of newlines collapse and a trailing newline adds no
	 * empty line: "a\n\nb\n" gives ["a", "b"]. The last buffer is always added, so empty input
	 * yields one empty string.
	 */
	public static String[] readLines(InputStream is) throws IOException {
		byte[] buffer = new byte[1];
		java.util.List<String> lines = new java.util.ArrayList<>();
		StringBuffer sb = new StringBuffer();
		boolean isEol = false;
		while (is.read(buffer) != -1) {
			String c = new String(buffer);
			if (c.equals("\n")) {
				isEol = true;
			} else {
				if (isEol) {
					isEol = false;
					lines.add(sb.toString());
					sb = new StringBuffer();
				}
				sb.append(c);
			}
		}

		lines.add(sb.toString());
		return lines.toArray(new String[0]);
	}

	public static boolean isGenericCertFile(FileNames.ConfigFile configFile) {
		return configFile == FileNames.ConfigFile.GENERIC_CERT_FILE_ROOT
				|| configFile == FileNames.ConfigFile.GENERIC_CERT_FILE_CAD
				|| configFile == FileNames.ConfigFile.GENERIC_CERT_FILE_TERM;
	}

	public static boolean installCerts(Context context) {
		// The cert asset folder is installed into files/rkl, the same folder name that
		// FilePathNativeHelper.getRkPSpec uses.
		return copyAssetDir(context, "cert", "rkl");
	}

	public static void installConfFiles(Context context) {
		// The boolean result is dropped, so the caller is not told when a file fails to install.
		copyAssetDir(context, "conffiles", "conffiles");
	}

	public static boolean copyAssetDir(final Context context,
			String from,
			String to) {
		AssetManager assetManager = context.getAssets();
		String[] files = null;
		try {
			files = assetManager.list(from);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		File destDir = new File(context.getFilesDir(), to);

		// mkdir creates only this one folder, so the parent files directory must already exist.
		if (!destDir.exists() && !destDir.mkdir()) {
			return false;
		}

		for (String filename : files) {
			java.io.InputStream in = null;
			java.io.OutputStream out = null;
			try {
				final File outFile = new File(destDir, filename);
				// Existing files are never overwritten, so a changed asset is not reinstalled
				// while an old copy remains.
				if (outFile.exists())
					continue;
				in = assetManager.open(from + "/" + filename);
				out = new java.io.FileOutputStream(outFile);

				if (!AppSettings.tap2Phone) {
					copyStream(in, out);
				} else if (!isGenericCertFile(FileNames.ConfigFile
						.lookup(outFile.getName()))) {
					copyStreamEncrypted(in, out, outFile.getName());
				} else {
					final String[] lines = readLines(in);

					// A one-element array lets the anonymous callback advance the line index,
					// because captured locals must be effectively final.
					final int[] index = new int[] { 0 };

					final java.io.OutputStream encrypted = out;
					try {
						KeystoreEncrypter.getDefaultInstance().encrypt(
								new BaseKeystoreEncrypter.DataCallback() {
									@Override
									public byte[] dataForPrepare()
											throws java.io.IOException {
										byte[] data = lines[index[0]]
												.getBytes();
										index[0]++;
										return data;
									}

									@Override
									public void preparedData(byte[] data) {
										try {
											// Each encrypted chunk is stored as hex text followed
											// by a newline byte (10), so the file holds one hex
											// line per chunk.
											encrypted
													.write(HexUtil
															.bytesToHex(data)
															.getBytes());
											encrypted.write(10);
										} catch (java.io.IOException e) {
											// preparedData declares no checked exceptions, so the
											// IOException is wrapped. The catch around encrypt
											// turns any exception that reaches it back into an
											// IOException.
											throw new RuntimeException(e);
										}
									}

									@Override
									public boolean cancelled() {
										// Turns true once every line has been handed out by
										// dataForPrepare.
										return index[0] >= lines.length;
									}
								});
					} catch (Exception e) {
						throw new IOException(e);
					}
					// The hash covers the plaintext lines and is stored only after encryption
					// completes.
					saveCertificate(context, outFile.getName(), lines);
				}
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
				// Removes the partly written file so that the exists check does not skip it on a
				// later call. Files already installed during this call stay in place.
				new File(destDir, filename).delete();
				return false;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return true;
	}
}
