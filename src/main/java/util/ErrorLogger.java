package util;

import android.util.Log;

import app.log.Logger;

/**
 * Logs a caught exception with its stack trace.
 */
public class ErrorLogger {
    public static final String TAG = "ErrorLogger";

    public static void log(Throwable e) {
        Logger.getInstance().error(TAG, Log.getStackTraceString(e));
    }
}
