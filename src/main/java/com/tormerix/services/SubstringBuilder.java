package com.tormerix.services;

public final class SubstringBuilder {
    /**
     * Mutates tag in place and returns its whole contents, not only the appended substring.
     */
    public static String appendSubstring(String content, int start, int end, StringBuilder tag) {
        tag.append(content.substring(start, end));
        return tag.toString();
    }
}
