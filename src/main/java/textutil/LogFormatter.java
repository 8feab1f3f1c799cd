package textutil;

/**
 * Appends its arguments to the builder in the order given (a string join that the build moved
 * into this package).
 */
public final class LogFormatter {

    public static void appendAll(StringBuilder builder, Object... parts) {
        for (Object part : parts) {
            builder.append(part);
        }
    }
}
