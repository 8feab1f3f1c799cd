package app.reader;

/**
 * Magnetic track fields: after the PAN and its separator ('=' or 'D') come the expiry date (YYMM)
 * and the 3-digit service code; a service code starting with 2 or 6 marks a chip card.
 */
public class CardUtil {

    private static int separator(String track) {
        int pos = track.indexOf('=');
        return pos >= 0 ? pos : track.toUpperCase().indexOf('D');
    }

    /** The expiry date (YYMM), or null when the track holds none. */
    public static String parseAts(String track) {
        int pos = separator(track);
        if (pos < 0 || track.length() < pos + 5) {
            return null;
        }
        return track.substring(pos + 1, pos + 5);
    }

    /** The service code, or null when the track holds none. */
    public static String parseHwVersion(String track) {
        int pos = separator(track);
        if (pos < 0 || track.length() < pos + 8) {
            return null;
        }
        return track.substring(pos + 5, pos + 8);
    }

    /** The PAN (the digits before the separator), or null when the track holds none. */
    public static String parseName(String track) {
        int pos = separator(track);
        return pos < 0 ? null : track.substring(0, pos);
    }

    /** Whether the service code marks a chip (IC) card. */
    public static boolean parseFlag(String track) {
        String serviceCode = parseHwVersion(track);
        return serviceCode != null && (serviceCode.charAt(0) == '2' || serviceCode.charAt(0) == '6');
    }
}
