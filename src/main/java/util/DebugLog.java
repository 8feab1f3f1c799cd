/*
 * Wraps android.util.Log so that a message is written only while the boolean LOG_ENABLE
 * preference, read through PrefsUtil, is true or unset. Each wrapper returns what Log returns, and
 * 0 when logging is off.
 */
package util;

import android.content.Context;
import android.util.Log;

/**
 * Log wrappers that only log while the LOG_ENABLE preference is on (default: on).
 */
public class DebugLog {

    /**
     * Preference key read by isLogEnabled; a stored false silences every wrapper below.
     */
    public static final String LOG_ENABLE_KEY = "LOG_ENABLE";

    public static int debug(Context context, String tag, String msg) {
        if (isLogEnabled(context))
            return Log.d(tag, msg);

        return 0;
    }

    public static int debugWithThrowable(Context context, String tag, String msg, Throwable tr) {
        if (isLogEnabled(context))
            return Log.d(tag, msg, tr);

        return 0;
    }

    /**
     * Reads the preference on each call, so a change takes effect on the very next log call.
     */
    public static boolean isLogEnabled(Context context) {
        return PrefsUtil.getBooleanPref(context, LOG_ENABLE_KEY, true);
    }

    public static int error(Context context, String tag, String msg) {
        if (isLogEnabled(context))
            return Log.e(tag, msg);

        return 0;
    }

    public static int info(Context context, String tag, String msg) {
        if (isLogEnabled(context))
            return Log.i(tag, msg);

        return 0;
    }

    public static int verbose(Context context, String tag, String msg) {
        if (isLogEnabled(context))
            return Log.v(tag, msg);

        return 0;
    }

    public static int warn(Context context, String tag, String msg) {
        if (isLogEnabled(context))
            return Log.w(tag, msg);

        return 0;
    }
}
