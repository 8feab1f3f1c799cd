package app.pos.device;

import java.util.Locale;

/**
 * Text forms of bytes and tags for the logs and of track data.
 */
public final class DumpUtil {

    private DumpUtil() {
    }

    public static String toHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static String toHexString(byte[] data, boolean lower) {
        String s = toHex(data);
        return lower ? s.toLowerCase(Locale.US) : s;
    }

    public static String dumpHex(byte[] data) {
        return toHex(data);
    }

    public static String formatBytes(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xff));
        }
        return sb.toString();
    }

    public static String toDumpString(byte[] data) {
        return formatBytes(data);
    }

    public static String formatDump(String text, boolean lower) {
        return text == null ? "" : lower ? text.toLowerCase(Locale.US) : text.toUpperCase(Locale.US);
    }

    public static String formatString(String text, boolean lower) {
        return formatDump(text, lower);
    }

    public static String formatTag(String tag, boolean lower) {
        return formatDump(tag, lower);
    }

    /** Track 2 in hex form: the 'D' separator becomes '=' and the 'F' padding is dropped. */
    public static String normalizeTrack(String track) {
        if (track == null) {
            return null;
        }
        String t = track.trim().replace('D', '=').replace('d', '=');
        while (t.endsWith("F") || t.endsWith("f")) {
            t = t.substring(0, t.length() - 1);
        }
        return t;
    }
}
