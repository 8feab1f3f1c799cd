package app.text;

/**
 * String checks.
 */
public class Strings {

    /**
     * False for null, empty, or only whitespace.
     */
    public static boolean isNotBlank(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
