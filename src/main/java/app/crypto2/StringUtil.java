package app.crypto2;

public final class StringUtil {

	// Drops the first `begin` characters and the last `end` characters.
	public static String trimRange(final String s, final int end, final int begin) {
		return s.substring(begin, s.length() - end);
	}
}
