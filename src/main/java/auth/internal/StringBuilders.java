/*
 * Appends four strings to a StringBuilder presized to length, which sets only its initial
 * capacity.
 */
package auth.internal;

public final class StringBuilders {
    public static StringBuilder create(int length, String s1, String s2, String s3, String s4) {
        return new StringBuilder(length).append(s1).append(s2).append(s3).append(s4);
    }
}
