/*
 * Concatenates tag and message with no separator and hands the result to logfile.printLog.
 */
package com.selderix.file;

public final class LogPrinter {

	public static void writeLog(String TAG, String logStr) {
		logfile.printLog(TAG + logStr);
	}
}
