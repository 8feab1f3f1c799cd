/*
 * Appends an exception's toString text to a caller-supplied builder and returns the combined
 * string.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

public final class ExceptionText {

    public static String appendExceptionText(Exception ex, StringBuilder builder) {
        builder.append(ex.toString());
        return builder.toString();
    }

}
