/*
 * Wraps android.util.Log. The level methods d, e, i, v and w forward to log with the matching Log
 * level and an optional Throwable. log returns early when Log.isLoggable reports the tag disabled
 * at that level; otherwise it joins the arguments into one message and prints it. d and v are also
 * gated by the constant DEBUG, which is false, so they print nothing.
 */
package com.selderix.file;

import android.util.Log;

import java.text.SimpleDateFormat;

public class LogHelper {
	public static final String LOG_DIR = "storage/sdcard0/BCMLog/";
	private static final String LOG_PREFIX = "sample_";
	private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
	private static final int MAX_LOG_TAG_LENGTH = 23;
	public static final int MAX_LOG_SIZE = 10;
	public static int MAXLENGTH = 1024000;
	public static final String LOG_FILENAME_FORMAT = "yyyyMMdd";
	static SimpleDateFormat sdf = new SimpleDateFormat(LOG_FILENAME_FORMAT);
	private static final boolean DEBUG = false;

	public static void appendLog(String TAG, String message) {
	}

	/**
	 * Maps the low nibble to an uppercase hex digit: 0..9 plus 0x30 give '0'..'9', and 10..15 plus
	 * 0x37 give 'A'..'F'. The high nibble is masked off first.
	 */
	private static byte abcd_to_asc(byte bcd) {
		byte value = (byte) (bcd & 0x0F);
		if (value < 10)
			value += 0x30;
		else
			value += 0x37;
		return value;

	}

	/**
	 * sizeByte counts output characters (nibbles), so dataOut needs sizeByte bytes and dataIn
	 * needs (sizeByte+1)/2. For example, dataIn {0x12, 0xAB} with sizeByte 3 yields '1','2','A'.
	 */
	private static void BcdToAsc(byte[] dataOut, byte[] dataIn, int sizeByte) {
		int i, len;
		byte low, high;

		for (i = 0, len = 0; i < sizeByte / 2; i++, len += 2) {
			high = (byte) ((dataIn[i] & 0xf0) >> 4);
			high = abcd_to_asc(high);
			dataOut[len] = high;

			low = (byte) (dataIn[i] & 0x0f);
			low = abcd_to_asc(low);
			dataOut[len + 1] = low;
		}

		if ((sizeByte % 2) != 0) {
			high = (byte) ((dataIn[i] & 0xf0) >> 4);
			high = abcd_to_asc(high);
			dataOut[len] = high;
		}
	}

	public static void d(String TAG, Object... args) {
		if (DEBUG) {
			log(TAG, Log.DEBUG, null, args);

		}
	}

	public static void e(String TAG, Object... args) {
		log(TAG, Log.ERROR, null, args);
	}

	public static void e(String TAG, Throwable t, Object... args) {
		log(TAG, Log.ERROR, t, args);
	}

	public static void i(String TAG, Object... args) {
		log(TAG, Log.INFO, null, args);
	}

	public static void log(String TAG, int level, Throwable t, Object... args) {
		if (!Log.isLoggable(TAG, level))
			return;

		String msg;
		// A lone argument with no Throwable goes through String.valueOf, so a null argument prints
		// as "null". Otherwise the arguments are concatenated with no separator, and the stack
		// trace follows on a new line.
		if (t == null && args != null && args.length == 1) {
			msg = String.valueOf(args[0]);
		} else {
			StringBuilder sb = new StringBuilder();
			if (null != args) {
				for (Object a : args) {
					sb.append(a);
				}
			}
			if (null != t) {
				sb.append("\n").append(Log.getStackTraceString(t));
			}
			msg = sb.toString();
		}

		Log.println(level, TAG, msg);
	}

	public static String makeLogTag(String str) {
		// The prefix takes 7 of the 23 characters, leaving 16 for the name. A longer name is cut
		// to 15 characters, so a 20-character class name gives a 22-character tag.
		if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
			return LOG_PREFIX
					+ str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH
							- 1);
		}

		return LOG_PREFIX + str;
	}

	@SuppressWarnings("unchecked")
	public static String makeLogTag(Class cls) {
		return makeLogTag(cls.getSimpleName());
	}

	public static void printLogHex(String Tag, byte[] pchData, int iDataLen) {
	}

	public static void v(String TAG, Object... args) {
		if (DEBUG)
			log(TAG, Log.VERBOSE, null, args);
	}

	public static void w(String TAG, Object... args) {
		log(TAG, Log.WARN, null, args);
	}

	public static void w(String TAG, Throwable t, Object... args) {
		log(TAG, Log.WARN, t, args);
	}

}
