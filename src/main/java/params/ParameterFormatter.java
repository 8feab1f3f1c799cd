package params;

/**
 * Appends the parts to the builder in order and returns the builder's text (a path or message join).
 */
public final class ParameterFormatter {

    public static String format(StringBuilder builder, Object... parts) {
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
