package format;

/**
 * Ends a builder-made text: appends the last value and returns the whole text.
 */
public final class Format2 {

    public static String appendAndBuild(Object last, StringBuilder builder) {
        return builder.append(last).toString();
    }
}
