package text;

/**
 * A StringBuilder started with the given text, for the caller to append to.
 */
public class StrJoiner {

    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder of(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder wrap(String start) {
        return new StringBuilder(start);
    }
}
