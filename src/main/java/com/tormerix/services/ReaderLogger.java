/*
 * Logs tag and then categoryTag as two debug lines under the reader's runtime class.
 */
package com.tormerix.services;

import logging.Logger;

public final class ReaderLogger {
    public static void logCardReader(CardReader target, String tag, String categoryTag) {
        Logger.debug(target.getClass(), tag);
        Logger.debug(target.getClass(), categoryTag);
    }
}
