/*
 * Keeps a licence file on external storage in step with a record in the KeyMaster store at
 * BLOCK_OFFSET. The record is framed as 0x02, a two-byte big-endian length, the payload and then
 * 0x03. For example, a 300-byte licence is written as 02 01 2C, the 300 bytes, then 03, 304 bytes
 * in all. syncLicenseStrore and updateLicenseToCAStrore copy the file into the store.
 * updateLicensFromCAStrore copies the stored payload back to the file through writeFile. Each
 * KeyMaster access is bracketed by init and release.
 */
package com.dallafen.client;

import android.content.Context;
import android.device.KeyMaster;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import app.codec2.LogUtil;

public class LicenseHelper {
	static final int BLOCK_OFFSET = 0xFF000;

	/**
	 * Resolved once when the class loads, so the storage path stays fixed for the process.
	 */
	static String filePath = String.format("%s/decodeEngine/lic.data",
			Environment.getExternalStorageDirectory());
	static String dirFilePath = String.format("%s/decodeEngine/",
			Environment.getExternalStorageDirectory());
	private static final String TAG = "UPOSLicenseHelper";

	public static boolean checkFileExists() {
		File file = new File(filePath);
		boolean ok = file.exists();
		Log.d(TAG, "checkFileExists=" + ok);
		return ok;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// When there is no active network the result is null, which counts as unavailable.
		return netInfo != null && netInfo.isConnected();
	}

	/**
	 * Reads up to 4096 licence bytes from the file. It rewrites the store record only when that
	 * record is missing or badly framed, or when its payload text differs from the file. An absent
	 * or empty file (read gives -1 or 0) writes nothing. Exceptions are logged, not thrown.
	 */
	public static void syncLicenseStrore() {
		byte[] licence = new byte[4096];
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(filePath);
			int length = fin.read(licence, 0, licence.length);
			fin.close();
			Log.d(TAG, "License length=" + length);
			if (length > 0) {
				byte[] readbuff = new byte[4096];
				KeyMaster.init();

				KeyMaster.readKey(BLOCK_OFFSET, readbuff);

				KeyMaster.release();
				// Big-endian length taken from bytes 1 and 2; e.g. 0x01 and 0x2C give 300.
				int bitlength = ((int) (readbuff[1] & 0xFF)) * 256 + ((int) (readbuff[2] & 0xFF));
				Log.d(TAG, "Licens bitlength=" + bitlength);
				byte[] data = null;
				if (bitlength < readbuff.length && bitlength > 0) {

					int stx = readbuff[0];
					int etx = readbuff[bitlength + 3];
					if ((stx == 0x2) && (etx == 0x3)) {
						data = new byte[bitlength];
						System.arraycopy(readbuff, 3, data, 0, data.length);

						String local_lic = new String(licence, 0, length);
						String card_lic = new String(data, 0, data.length);
						if (!local_lic.equals(card_lic)) {
							Log.d(TAG, "Licens up");
							// Clearing data marks the stored copy as stale, so the block below
							// rewrites it.
							data = null;
						}
					}

					Log.d(TAG, "Licens STX=" + stx + " ETX = " + etx);
				}

				if (data == null) {
					byte[] writebutter = new byte[length + 4];
					writebutter[0] = 0x2;
					writebutter[1] = (byte) (length >> 8);
					writebutter[2] = (byte) (length & 0xFF);
					System.arraycopy(licence, 0, writebutter, 3, length);
					writebutter[length + 3] = 0x3;

					KeyMaster.init();

					KeyMaster.writeKey(BLOCK_OFFSET, writebutter,
							writebutter.length);

					KeyMaster.release();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getLocalizedMessage());
		}
	}

	/**
	 * Returns true only when a well-framed record with a nonzero length exists and its payload was
	 * written to the file. A bad frame leaves the file untouched.
	 */
	public static boolean updateLicensFromCAStrore() {
		boolean ok = false;
		byte[] readbuff = new byte[4096];

		KeyMaster.init();
		KeyMaster.readKey(BLOCK_OFFSET, readbuff);
		KeyMaster.release();
		int bitlength = ((int) (readbuff[1] & 0xFF)) * 256 + ((int) (readbuff[2] & 0xFF));
		LogUtil.logWithCount("Licens bitlength=", bitlength, TAG);

		if (bitlength < readbuff.length && bitlength > 0) {

			int stx = readbuff[0];
			int etx = readbuff[bitlength + 3];
			if ((stx == 0x2) && (etx == 0x3)) {
				byte[] data = new byte[bitlength];
				System.arraycopy(readbuff, 3, data, 0, data.length);

				ok = writeFile(data);
			} else {
				Log.d(TAG, "Licens STX=" + stx + " ETX = " + etx);
			}

		}
		return ok;
	}

	public static boolean updateLicenseToCAStrore() {
		boolean ok = false;
		byte[] licence = new byte[4096];
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(filePath);
			int length = fin.read(licence, 0, licence.length);
			Log.d(TAG, "License length=" + length);
			if (length > 0) {

				byte[] writebutter = new byte[length + 4];
				writebutter[0] = 0x2;
				writebutter[1] = (byte) (length >> 8);
				writebutter[2] = (byte) (length & 0xFF);
				System.arraycopy(licence, 0, writebutter, 3, length);
				writebutter[length + 3] = 0x3;

				KeyMaster.init();

				int iRetVal = KeyMaster.writeKey(BLOCK_OFFSET, writebutter,
						writebutter.length);

				// A writeKey result of 0 is taken as success, and any other value as failure.
				if (iRetVal != 0) {
					ok = false;
				} else {
					ok = true;
				}
				KeyMaster.release();

			}
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getLocalizedMessage());
		}

		return ok;
	}

	/**
	 * Creates the directory and the file if needed and overwrites the content. Any exception
	 * yields false, and both streams are closed in finally whatever happened.
	 */
	private static boolean writeFile(byte[] data) {
		boolean ok = true;
		FileOutputStream fop = null;
		BufferedOutputStream bos = null;
		try {
			File licenseDir = new File(dirFilePath);
			licenseDir.mkdirs();
			File file = new File(filePath);
			file.createNewFile();
			fop = new FileOutputStream(file);
			bos = new BufferedOutputStream(fop);
			bos.write(data);
			bos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			ok = false;
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fop != null) {
				try {
					fop.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return ok;
	}
}
