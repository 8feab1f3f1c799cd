package text;

/**
 * Joins its arguments into one string in the order given: ("temp.", name) gives "temp." + name.
 * Every member is that same join under the name its caller gives it.
 */
public class MessageFormatter {

    public static String format(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static String concat(Object... parts) {
        return format(parts);
    }

    public static String join(Object... parts) {
        return format(parts);
    }

    public static String padLeft(Object... parts) {
        return format(parts);
    }
}
