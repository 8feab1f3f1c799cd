package app.pos.device;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * BER-TLV building and parsing on byte buffers (field 55), amount formatting, and access to the
 * system properties that switch device features (the values set here are seen by getProperty).
 */
public final class TlvUtil {

    private static final Map<String, String> properties = new HashMap<>();
    /** The TLV cache of the running transaction (init / clear / reset / release). */
    private static Map<Integer, byte[]> cache = null;

    private TlvUtil() {
    }

    // ---- system properties ----

    public static String getProperty(String key, String defaultValue) {
        synchronized (properties) {
            if (properties.containsKey(key)) {
                return properties.get(key);
            }
        }
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            String v = (String) get.invoke(null, key, defaultValue);
            return v == null || v.isEmpty() ? defaultValue : v;
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static void setProperty(String key, String value) {
        synchronized (properties) {
            properties.put(key, value);
        }
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            c.getMethod("set", String.class, String.class).invoke(null, key, value);
        } catch (Throwable e) {
            // not settable here; the value above stands
        }
    }

    // ---- TLV cache ----

    public static synchronized void init() {
        cache = new HashMap<>();
    }

    public static synchronized void clear() {
        if (cache != null) {
            cache.clear();
        }
    }

    public static synchronized void reset() {
        cache = new HashMap<>();
    }

    public static synchronized void release() {
        cache = null;
    }

    public static synchronized void put(int tag, byte[] value) {
        if (cache != null) {
            cache.put(tag, value);
        }
    }

    public static synchronized byte[] get(int tag) {
        return cache == null ? null : cache.get(tag);
    }

    // ---- strings ----

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static String leftPad(String s, int length) {
        StringBuilder sb = new StringBuilder(s == null ? "" : s);
        while (sb.length() < length) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    public static String padLeft(String s, int length) {
        return leftPad(s, length);
    }

    /** The amount in minor units as the 12 digits of n12 (EMV tag 9F02); null gives zero. */
    public static String toAmountBcd(String amount) {
        String digits = amount == null ? "" : amount.replaceAll("[^0-9]", "");
        String s = leftPad(digits, 12);
        return s.substring(s.length() - 12);
    }

    // ---- tags ----

    public static byte[] shortToBytes(short tag) {
        return new byte[]{(byte) (tag >> 8), (byte) tag};
    }

    public static String tagToHex(short tag) {
        int t = tag & 0xffff;
        return String.format(Locale.US, t > 0xff ? "%04X" : "%02X", t);
    }

    public static String toTagHex(short tag) {
        return tagToHex(tag);
    }

    public static String tagToString(short tag) {
        return tagToHex(tag);
    }

    /**
     * Writes tag (one byte, or two when the high byte is set), the BER length and len bytes of
     * value from off into out at outOff; returns the offset after the written TLV.
     */
    public static int appendTlv(short tag, byte[] value, int off, byte[] out, int outOff, int len) {
        int p = outOff;
        int t = tag & 0xffff;
        if (t > 0xff) {
            out[p++] = (byte) (t >> 8);
        }
        out[p++] = (byte) t;
        if (len < 0x80) {
            out[p++] = (byte) len;
        } else if (len < 0x100) {
            out[p++] = (byte) 0x81;
            out[p++] = (byte) len;
        } else {
            out[p++] = (byte) 0x82;
            out[p++] = (byte) (len >> 8);
            out[p++] = (byte) len;
        }
        System.arraycopy(value, off, out, p, len);
        return p + len;
    }

    /**
     * Reads the TLV header at offset: {tag, offset of the value, length of the value}, or null
     * when the header runs past the data.
     */
    public static int[] parseTag(byte[] data, int offset) {
        if (data == null || offset >= data.length) {
            return null;
        }
        int p = offset;
        int tag = data[p++] & 0xff;
        if ((tag & 0x1f) == 0x1f) {
            do {
                if (p >= data.length) {
                    return null;
                }
                tag = (tag << 8) | (data[p] & 0xff);
            } while ((data[p++] & 0x80) != 0);
        }
        if (p >= data.length) {
            return null;
        }
        int len = data[p++] & 0xff;
        if (len > 0x80) {
            int n = len & 0x7f;
            if (n > 3 || p + n > data.length) {
                return null;
            }
            len = 0;
            for (int i = 0; i < n; i++) {
                len = (len << 8) | (data[p++] & 0xff);
            }
        } else if (len == 0x80) {
            return null;
        }
        return new int[]{tag, p, len};
    }

    public static short[] parseShortTag(byte[] data, int offset) {
        int[] r = parseTag(data, offset);
        if (r == null) {
            return null;
        }
        return new short[]{(short) r[0], (short) r[1], (short) r[2]};
    }

    public static short[] parseTlvHeader(byte[] data, int offset) {
        return parseShortTag(data, offset);
    }

    /** PAN / track 2 in hex form without its 'F' padding. */
    public static String trimTrack2(String hex) {
        if (hex == null) {
            return null;
        }
        String t = hex;
        while (t.endsWith("F") || t.endsWith("f")) {
            t = t.substring(0, t.length() - 1);
        }
        return t;
    }

    /** Track 2 in hex form as track text: 'D' separator to '=', 'F' padding dropped. */
    public static String unpackTrack2(String hex) {
        String t = trimTrack2(hex);
        return t == null ? null : t.replace('D', '=').replace('d', '=');
    }

    /** Track 2 of tag 57 in hex form without its 'F' padding; the 'D' separator stays. */
    public static String normalizeTrack2(String hex) {
        return trimTrack2(hex);
    }
}
