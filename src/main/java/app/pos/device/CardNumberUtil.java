package app.pos.device;

/**
 * Reads the PAN, expiry date and service code out of track 2 data (ASCII digits with '=' or 'D'
 * as field separator) and masks card numbers.
 */
public final class CardNumberUtil {

    private CardNumberUtil() {
    }

    private static int separator(String track) {
        for (int i = 0; i < track.length(); i++) {
            char c = track.charAt(i);
            if (c == '=' || c == 'D' || c == 'd') {
                return i;
            }
        }
        return -1;
    }

    private static String text(byte[] track, int length) {
        if (track == null) {
            return "";
        }
        return new String(track, 0, Math.min(length, track.length)).trim();
    }

    /** The PAN: the digits before the separator (the whole data when there is none). */
    public static String extractPan(byte[] track2, int length) {
        String t = text(track2, length);
        if (t.startsWith(";")) {
            t = t.substring(1);
        }
        int sep = separator(t);
        return sep < 0 ? t : t.substring(0, sep);
    }

    /** The expiry date YYMM after the separator, or null. */
    public static String extractExpiry(byte[] track2) {
        String t = text(track2, track2 == null ? 0 : track2.length);
        int sep = separator(t);
        if (sep < 0 || t.length() < sep + 5) {
            return null;
        }
        return t.substring(sep + 1, sep + 5);
    }

    /** The service code (3 digits after the expiry date), or null. */
    public static String extractServiceCode(byte[] track2) {
        String t = text(track2, track2 == null ? 0 : track2.length);
        int sep = separator(t);
        if (sep < 0 || t.length() < sep + 8) {
            return null;
        }
        return t.substring(sep + 5, sep + 8);
    }

    /**
     * Masks the middle of the card number: the first 6 and last 4 digits stay (keepBin false keeps
     * only the last 4).
     */
    public static String maskPan(String pan, boolean keepBin) {
        if (pan == null) {
            return null;
        }
        int head = keepBin ? 6 : 0;
        if (pan.length() <= head + 4) {
            return pan;
        }
        StringBuilder sb = new StringBuilder(pan.substring(0, head));
        for (int i = head; i < pan.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(pan.substring(pan.length() - 4)).toString();
    }

    public static String maskCardNo(String cardNo, boolean keepBin) {
        return maskPan(cardNo, keepBin);
    }
}
