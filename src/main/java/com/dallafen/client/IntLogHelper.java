package com.dallafen.client;

import com.selderix.file.logfile;

public final class IntLogHelper {
    /**
     * Appends the number to the caller's builder in place and logs everything the builder holds.
     */
    public static void appendIntAndLog(StringBuilder builder, int number) {
        builder.append(number);
        logfile.printLog(builder.toString());
    }
}
