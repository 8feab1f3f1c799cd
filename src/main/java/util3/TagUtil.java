package util3;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * BER-TLV over hex text, as the EMV kernels hand it over: tags of one or more bytes (a first byte
 * ending in 1F is followed by bytes with the top bit set, then one without), lengths in short form
 * (below 80) or long form (81 xx, 82 xx xx, 83 xx xx xx), and constructed tags (bit 20 of the first
 * byte) searched inside as well. Hex output is uppercase; tags compare without regard to case.
 */
public class TagUtil {

    static byte[] hexToBytes(String hex) {
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    static String toHex(byte[] bytes, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) {
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * The length field of a value of the given size: 05, 81 C8, 82 01 2C.
     */
    static byte[] encodeLength(int length) {
        if (length < 0x80) {
            return new byte[]{(byte) length};
        } else if (length <= 0xFF) {
            return new byte[]{(byte) 0x81, (byte) length};
        } else if (length <= 0xFFFF) {
            return new byte[]{(byte) 0x82, (byte) (length >> 8), (byte) length};
        }
        return new byte[]{(byte) 0x83, (byte) (length >> 16), (byte) (length >> 8), (byte) length};
    }

    /**
     * Tag, length and value as bytes: ("9f06", A0 00 00 00 03) gives 9F 06 05 A0 00 00 00 03. A
     * null value counts as empty.
     */
    public static byte[] buildTlv(String tag, byte[] value) {
        byte[] data = value == null ? new byte[0] : value;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] tagBytes = hexToBytes(tag);
        out.write(tagBytes, 0, tagBytes.length);
        byte[] length = encodeLength(data.length);
        out.write(length, 0, length.length);
        out.write(data, 0, data.length);
        return out.toByteArray();
    }

    public static byte[] encodeTlv(String tag, byte[] value) {
        return buildTlv(tag, value);
    }

    /**
     * The values (hex) of every occurrence of tag, in the order they stand. Reading stops at a tag
     * or length that runs past the data, so a cut-off tail adds nothing.
     */
    public static List<String> findAll(String tlvHex, String tag) {
        List<String> values = new ArrayList<>();
        if (tlvHex == null || tag == null) {
            return values;
        }
        byte[] data = hexToBytes(tlvHex);
        collect(data, 0, data.length, tag, values);
        return values;
    }

    public static List<String> findValues(String tlvHex, String tag) {
        return findAll(tlvHex, tag);
    }

    static void collect(byte[] data, int from, int to, String tag, List<String> values) {
        int i = from;
        while (i < to) {
            int tagStart = i;
            if ((data[i++] & 0x1F) == 0x1F) {
                while (i < to && (data[i] & 0x80) != 0) {
                    i++;
                }
                i++;
            }
            if (i >= to) {
                return;
            }
            String tagHex = toHex(data, tagStart, i);
            int length = data[i++] & 0xFF;
            if ((length & 0x80) != 0) {
                int count = length & 0x7F;
                if (count == 0 || count > 3 || i + count > to) {
                    return;
                }
                length = 0;
                for (int k = 0; k < count; k++) {
                    length = (length << 8) | (data[i++] & 0xFF);
                }
            }
            if (i + length > to) {
                return;
            }
            if (tagHex.equalsIgnoreCase(tag)) {
                values.add(toHex(data, i, i + length));
            }
            if ((data[tagStart] & 0x20) != 0) {
                collect(data, i, i + length, tag, values);
            }
            i += length;
        }
    }
}
