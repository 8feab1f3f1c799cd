/*
 * Logs the two strings and the number joined with no separators.
 */
package com.selderix.sdk.insertcard;

import com.selderix.file.logfile;

public final class ConcatLogger {
    public static void logConcat(String string, String string2, int number) {
        logfile.printLog(string + string2 + number);
    }
}
