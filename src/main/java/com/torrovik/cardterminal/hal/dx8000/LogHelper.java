/*
 * Logs at info level the message, number and ending joined together; for example, "Read ", 5 and "
 * bytes" give "Read 5 bytes".
 */
package com.torrovik.cardterminal.hal.dx8000;

import app.log.Logger;

public final class LogHelper {
    public static void log(String message, int number, String messageEnding, Logger logger, String tag) {
        logger.info(tag, new StringBuilder(message).append(number).append(messageEnding).toString());
    }

}
