/*
 * Appends value in hex and then the text in prefix to the caller's builder, and logs the whole
 * builder at error level under label.
 */
package app.printer;

import android.util.Log;

/**
 * 日志工具类
 */
public final class HexLogUtil {
    public static void appendHexAndLog(int value, StringBuilder output, String prefix, String label) {
        output.append(Integer.toHexString(value));
        output.append(prefix);
        Log.e(label, output.toString());
    }
}
