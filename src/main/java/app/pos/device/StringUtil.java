package app.pos.device;

/**
 * Small string checks and cuts.
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** True when both key and value of the pair are non-empty. */
    public static boolean isValidPair(String[] pair) {
        return pair != null && pair.length == 2 && !isEmpty(pair[0]) && !isEmpty(pair[1]);
    }

    /**
     * The part of s from index start up to endOffset characters before its end: for a PAN, (pan,
     * 1, pan.length() - 13) gives the 12 digits left of the check digit.
     */
    public static String trimRange(String s, int endOffset, int start) {
        return s.substring(start, s.length() - endOffset);
    }
}
