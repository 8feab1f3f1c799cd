package util;

import app.log.Logger;

/**
 * Finishes an error line of a device (Ddi) call with the device's return value and logs it.
 */
public class DdiLogger {

    public static void logError(StringBuilder builder, int value, String tag) {
        builder.append(value);
        Logger.getInstance().error(tag, builder.toString());
    }
}
