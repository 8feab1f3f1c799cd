/*
 * Static helpers that move int and short values to and from byte arrays, either big-endian (most
 * significant byte first) or little-endian, plus small byte and length conversions. Every writer
 * fills fixed indexes starting at 0. The four little-endian methods catch any exception, so a
 * short or null array gives a partial write, no write, or a 0 result.
 */
package bytecodec;

public class BufferUtil {

    /**
     * 实现高低位转换，int值精确到两位
     */
    public static int writeShort(byte[] b, int s) {

        // Example: s = 0x1234 gives b[0] = 0x12 and b[1] = 0x34. b needs at least two slots, and
        // the return value is always 0.
        b[0] = (byte) (s >> 8);

        b[1] = (byte) (s % 256);

        return 0;

    }

    /**
     * 实现高低位转换，int值精确到四位
     */

    public static int writeInt(byte[] b, int i) {

        b[0] = (byte) (i >> 24);

        b[1] = (byte) (i >> 16);

        b[2] = (byte) (i >> 8);

        b[3] = (byte) (i % 256);

        return 0;

    }

    /**
     * byte[] 到int 由高位到低位
     *
     * @param b 需要转换为int的byte数组。
     * @return int值
     */
    public static int readInt(byte[] b) {
        // Example: {0x12, 0x34, 0x56, 0x78} gives 0x12345678. A first byte of 0x80 or more
        // overflows the product into a negative int.
        return (b[0] & 0xFF) * 0x1000000 + (b[1] & 0xFF) * 0x10000 + (b[2] & 0xFF) * 0x100 + (b[3] & 0xFF);
    }


    /**
     * int到byte[] 由低位到高位
     *
     * @param buf 目标byte数组
     * @param i 需要转换为byte数组的整型值。
     */
    public static void writeShortLE(byte[] buf, int i) {
        try {
            buf[0] = (byte) i;
            buf[1] = (byte) (i >> 8);
            buf[2] = (byte) (i >> 16);
            buf[3] = (byte) (i >> 24);
        } catch (Exception e) {
        }
    }

    /**
     * 小端 byte数组转int
     *
     * @param b 小端byte数组
     * @return int值，出错时返回0
     */

    public static int readIntLE(byte[] b) {
        try {
            return b[0] & 0x000000FF | (b[1] & 0x000000FF) << 8 | (b[2] & 0x000000FF) << 16 | (b[3] & 0x000000FF) << 24;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 小端 byte数组转short
     *
     * @param buf 小端byte数组
     * @return short值，出错时返回0
     */
    public static short readShortLE(byte[] buf) {
        try {
            return (short) ((buf[1] & 0xFF) << 8 | buf[0] & 0xFF);
        } catch (Exception ignore) {
        }
        return 0;
    }

    public static int byteToInt(byte eByte) {
        return eByte;
    }

    /**
     * 小端写入short
     */
    public static void writeShortLE16(byte B[], short A) {
        try {
            B[0] = (byte) A;
            B[1] = (byte) (A >> 8);
        } catch (Exception ignore) {
        }
    }


    public static int safeLength(byte[] buf) {
        return buf == null ? 0 : buf.length;
    }

    public static int unsignedByte(byte val) {
        // Example: -1 becomes 255.
        return val < 0 ? val + 256 : val;
    }

}
