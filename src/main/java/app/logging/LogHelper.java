package app.logging;

import com.selderix.file.logfile;

/**
 * Wrapper around {@link logfile#printLog(String)} for log lines built from two parts.
 */
public final class LogHelper {

    /**
     * Appends {@code prefix} and {@code body} to the caller-supplied {@link StringBuilder}
     * and logs the builder's whole content as a single entry.
     *
     * @param sb     builder owned by the caller
     * @param prefix text placed before the body
     * @param body   the main log content
     */
    public static void appendAndLog(StringBuilder sb, String prefix, String body) {
        // The caller's builder is changed in place; text already in it is logged too, and null
        // parts append as "null".
        sb.append(prefix);
        sb.append(body);
        logfile.printLog(sb.toString());
    }
}
