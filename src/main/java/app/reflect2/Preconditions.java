/*
 * Throws IllegalArgumentException when the condition is false, with the message built by
 * String.format from args.
 */
package app.reflect2;

public class Preconditions {
    public static void check(boolean condition, String message, Object... args) {
        if (!condition) {
            throw new IllegalArgumentException(String.format(message, args));
        }
    }
}
