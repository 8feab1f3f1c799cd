package util;

public class VersionUtil {

    /**
     * Compares the version numbers and returns an {@code int} based on their comparison result.
     *
     * The version strings consist of integer parts separated by dots, e.g. {@code major.minor.patch}.
     *
     * @param v1 A version string.
     * @param v2 A version string.
     * @return Positive int, zero or negative int depending on how {@code v1} compares to {@code v2}.
     */
    public static int compareVersions(String v1, String v2) {

        final String VERSION_DELIMITER = "\\.";

        String[] v1Parts = v1.split(VERSION_DELIMITER);
        String[] v2Parts = v2.split(VERSION_DELIMITER);

        int longestArrayLength = Math.max(v1Parts.length, v2Parts.length);
        for (int i = 0; i < longestArrayLength; i++) {
            // Missing trailing parts count as 0, so "1.2" equals "1.2.0"; a non-numeric part
            // throws NumberFormatException.
            Integer v1Int = i < v1Parts.length ? Integer.parseInt(v1Parts[i]) : 0;
            Integer v2Int = i < v2Parts.length ? Integer.parseInt(v2Parts[i]) : 0;

            // Parts compare as numbers, not text, so "1.10" is greater than "1.9".
            int result = v1Int.compareTo(v2Int);
            if (result != 0) return result;
        }

        return 0; // the two strings hold the same version
    }

    /**
     * Strips port from a host name with port, formatted as {@code host:port}.
     *
     * Example:
     * stripPort("localhost:8080") -> "localhost"
     * stripPort("hostname:1234") -> "hostname"
     * stripPort("127.0.0.1:8080") -> "127.0.0.1"
     *
     * @param hostNameWithPort The host name and port, with ':' as a delimiter.
     * @return The given input with the port removed, if it was present.
     */
    public static String stripPort(String hostNameWithPort) {
        // Only the first colon counts: "a:b:c" gives "a", and a string with no colon comes back
        // unchanged.
        int colonIndex = hostNameWithPort.indexOf(":");

        if (colonIndex >= 0) {
            return hostNameWithPort.substring(0, colonIndex);
        } else {
            return hostNameWithPort;
        }
    }

    /**
     *
     * @param strArr - Array of Strings.
     * @param str - require to search, in the given Array
     * @return true if an element of the array equals {@code str}
     */
    public static boolean containsString(String[] strArr, String str) {
        // A null element throws NullPointerException; a null str matches nothing and returns
        // false.
        for (String item : strArr) {
            if(item.equals(str))
                return true;
        }
        return false;
    }

}
