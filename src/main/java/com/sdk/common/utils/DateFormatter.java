/*
 * Formats a millisecond timestamp as a yyMMdd date or an HHmmss time in the default time zone. A
 * new SimpleDateFormat is built per call, so no formatter is shared between threads.
 */
package com.sdk.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
	public static String formatDate(long timeStamp) {
		Date date = new Date(timeStamp);
		SimpleDateFormat format = new SimpleDateFormat("yyMMdd",
				Locale.getDefault());
		return format.format(date);
	}

	public static String formatTime(long timeStamp) {
		Date date = new Date(timeStamp);
		SimpleDateFormat format = new SimpleDateFormat("HHmmss",
				Locale.getDefault());
		return format.format(date);
	}
}
