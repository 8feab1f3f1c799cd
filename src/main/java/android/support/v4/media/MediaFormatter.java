package android.support.v4.media;

/**
 * Appends its arguments to the builder and returns the whole text (a string join that the build
 * moved into this package).
 */
public final class MediaFormatter {

    public static String appendAndBuild(StringBuilder builder, Object... parts) {
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
