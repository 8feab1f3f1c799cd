package logging;

import app.logging.LogHelper;

/**
 * Appends prefix and body to the caller's builder and logs the whole builder, as
 * app.logging.LogHelper.appendAndLog does.
 */
public class LogAppender {

    public static void appendAndLog(StringBuilder sb, String prefix, String body) {
        LogHelper.appendAndLog(sb, prefix, body);
    }
}
