package app.payment;

import logging.Logger;

/**
 * Log Util
 */
public final class LogUtil {
    /**
     * Print int type log.
     * @param msg log message
     * @param i log int type data
     * @param clazz log source
     *
     */
    public static void log(String msg, int i, Class clazz) {
            // No separator is added, e.g. msg "flag = " with i 7 logs "flag = 7".
            Logger.log(clazz, msg + i);
    }
}
