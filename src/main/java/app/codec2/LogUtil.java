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
}
