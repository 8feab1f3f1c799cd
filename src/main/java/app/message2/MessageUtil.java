/*
 * Static helpers for the frame format: converting single bytes to and from BCD, parsing two-byte
 * BCD length fields, computing an XOR checksum, and copying a byte range.
 */
package app.message2;

import app.codec3.ByteCodec;

import java.util.Map;

public class MessageUtil {
    public static Map<String, Object> cache;
    public static final String FACTORY_NAME = "MessageFactory";

    public static byte fromBcd(int bcd) {
        // 0x42 gives 4 * 10 + 2, which is 42.
        return (byte) (((bcd & 240) >> 4) * 10 + (bcd & 15));
    }

    // Reads a two-byte BCD length field; the result includes the two length bytes
    public static int readLength(byte[] data, int offset) {
        // A zero prefix returns 2, covering only the length bytes themselves; a parse failure
        // returns 0.
        if (data[offset] == 0 && data[offset + 1] == 0) return 2;

        int length;
        try {
            byte[] lengthBytes = new byte[]{data[offset], data[offset + 1]};
            length = Integer.parseInt(ByteCodec.bcdToString(lengthBytes, 2));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        return length + 2;
    }

    public static byte checksum(byte[] data, int count) {
        int result = 0;

        for (int index = 0; index < count; ++index) {
            byte value = data[index];
            // XOR is taken over the first count bytes only; a count of 0 gives 0.
            result ^= value;
        }

        return (byte) result;
    }

    public static byte[] slice(byte[] data, int offset, int count) {
        // A two-byte all-zero range always comes back as a fresh {0, 0}.
        if (count == 2 && data[offset] == 0 && data[offset + 1] == 0) return new byte[]{0, 0};
        byte[] result = new byte[count];
        int source = offset;
        int target = 0;

        do {
            if (source >= offset + count) {
                return result;
            }

            result[target] = data[source];
            ++source;
            ++target;
        } while (true);
    }

    public static byte toBcd(int value) {
        int tens = value / 10;
        // 42 gives tens 4, so 0x40 plus 2 makes 0x42; values above 99 push the tens past the high
        // nibble.
        return (byte) ((tens << 4) + (value - tens * 10) & 255);
    }
}
