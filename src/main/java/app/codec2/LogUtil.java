package app.codec2;

import android.util.Log;

public final class LogUtil {
    /**
     * Logs the prefix followed by the decimal value at debug level.
     */
    public static void logWithCount(String prefix, int value, String tag) {
        StringBuilder sb = new StringBuilder(prefix);
        sb.append(value);
        Log.d(tag, sb.toString());
    }

    /**
     * Logs the command code followed by the message at info level, using the caller's builder.
     */
    public static void logInfo(int cmd, StringBuilder sb, String msg, String tag) {
        sb.append(cmd).append(msg);
        Log.i(tag, sb.toString());
    }

    /**
     * Logs the exception with its stack trace at error level.
     */
    public static void logException(Exception e) {
        Log.e("LogUtil", "exception", e);
    }
}
