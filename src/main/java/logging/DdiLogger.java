package logging;

import app.log.Logger;

/**
 * Adds a number to a log line begun by the caller and logs the line under tag.
 */
public class DdiLogger {

    public static void appendAndLog(StringBuilder builder, int value, String tag) {
        builder.append(value);
        Logger.getInstance().debug(tag, builder.toString());
    }
}
