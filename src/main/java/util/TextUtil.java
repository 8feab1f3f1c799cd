package util;

/**
 * Text helpers of the located exceptions.
 */
public class TextUtil {

    /**
     * Ends the current line of the message: appends a line feed.
     */
    public static void appendSeparator(StringBuilder sb) {
        sb.append('\n');
    }
}
