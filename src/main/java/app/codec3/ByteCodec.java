package app.codec3;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.List;

/**
 * Byte helpers of the reader message framing: text in a character set, joined chunks, BCD digits
 * and hex.
 */
public class ByteCodec {

    public static byte[] encode(String text, String charsetName) {
        return text.getBytes(Charset.forName(charsetName));
    }

    /**
     * The chunks one after the other in one array.
     */
    public static byte[] joinChunks(List<byte[]> chunks) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] chunk : chunks) {
            out.write(chunk, 0, chunk.length);
        }
        return out.toByteArray();
    }

    /**
     * The digits of the first count BCD bytes: 01 23 gives "0123".
     */
    public static String bcdToString(byte[] bcd, int count) {
        return ByteUtil.bytesToHex(bcd, count * 2, 0);
    }

    /**
     * Uppercase hex of the first count bytes.
     */
    public static String bytesToHex(byte[] bytes, int count) {
        return ByteUtil.bytesToHex(bytes, count * 2, 0);
    }
}
