package app.pos.device;

import logging.Logger;

/**
 * Debug line in both languages of the code's messages, under the caller's class.
 */
public final class DebugLog {

    private DebugLog() {
    }

    public static void log(Object caller, String text, String englishText) {
        Class<?> c = caller instanceof Class ? (Class<?>) caller : caller.getClass();
        Logger.debug(c, text);
        Logger.debug(c, englishText);
    }
}
