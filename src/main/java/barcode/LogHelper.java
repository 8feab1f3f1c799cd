/*
 * Appends a number to a caller's message prefix and logs the text under the given class; the
 * builder is changed in place and keeps the appended value.
 */
package barcode;

import logging.Logger;

public final class LogHelper {
    public static void logAppended(StringBuilder builder, int value, Class target) {
        builder.append(value);
        Logger.log(target, builder.toString());
    }

    public static void logAppended(StringBuilder builder, long value, Class target) {
        builder.append(value);
        Logger.log(target, builder.toString());
    }
}
