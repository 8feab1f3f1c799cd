/*
 * Returns the value field of FileNames.ConfigFile.lookup for the given string.
 */
package com.torrovik.common;

import app.error.FileNames;

public class StringDecoder {
    public static String decode(String str) {
        return FileNames.ConfigFile.lookup(str).value;
    }
}
