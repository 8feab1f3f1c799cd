package builders;

/**
 * A StringBuilder holding its arguments in the order given, for the caller to append to (a
 * string join that the build moved into this package).
 */
public final class TextBuilder {

    public static StringBuilder start(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder;
    }
}
