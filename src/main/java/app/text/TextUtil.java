package app.text;

/**
 * A StringBuilder holding the three parts in order, for the caller to append to.
 */
public class TextUtil {

    public static StringBuilder concat(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }
}
