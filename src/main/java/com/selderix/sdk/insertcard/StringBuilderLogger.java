package com.selderix.sdk.insertcard;

import com.selderix.file.logfile;

public final class StringBuilderLogger {
    /**
     * Appends both strings and the number to the caller's builder, which keeps them afterwards,
     * then logs everything the builder holds.
     */
    public static void appendAndLog(StringBuilder stringBuilder, String string, String string2, int number) {
        stringBuilder.append(string);
        stringBuilder.append(string2);
        stringBuilder.append(number);
        logfile.printLog(stringBuilder.toString());
    }
}
