/*
 * Appends input from index start onward to the builder and returns everything the builder now
 * holds.
 */
package com.torrovik.cardterminal.hal.morefun.cryptodevice;

public final class SubstringAppender {
    public static String appendSubstring(String input, int start, StringBuilder sb){
        // A start beyond input's length throws StringIndexOutOfBoundsException, and a start equal
        // to the length appends nothing.
        sb.append(input.substring(start));
        return sb.toString();
    }
}
