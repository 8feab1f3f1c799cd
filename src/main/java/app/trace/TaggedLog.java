/*
 * Logs tag immediately followed by the message, with no separator, at debug level under clazz.
 */
package app.trace;

import logging.Logger;

public final class TaggedLog {
    public static void logWithTag(String tag, String string, Class clazz) {
        StringBuilder stringBuilder = new StringBuilder(tag);
        stringBuilder.append(string);
        Logger.debug(clazz, stringBuilder.toString());
    }
}
