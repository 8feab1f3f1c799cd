package text;

/**
 * A StringBuilder started with the given text, for the caller to append to. A null start is
 * written as "null", as string concatenation does.
 */
public class StrJoiner {

    public static StringBuilder builder(String start) {
        return new StringBuilder(String.valueOf(start));
    }

    public static StringBuilder of(String start) {
        return new StringBuilder(String.valueOf(start));
    }

    public static StringBuilder wrap(String start) {
        return new StringBuilder(String.valueOf(start));
    }
}
