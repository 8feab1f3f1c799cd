package app.codec4;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/**
 * PEM text to the block the pin pad encrypts and back: the decoded bytes carry a two-byte length prefix and are
 * zero-padded to whole 8-byte blocks.
 */
public final class PemUtil {

    private PemUtil() {
    }

    /**
     * Decodes the Base64 body of PEM text (armour lines and white space are skipped) and prefixes its length.
     */
    public static byte[] decodePemAndAddPrefix(byte[] pem) {
        StringBuilder body = new StringBuilder();
        for (String line : new String(pem, StandardCharsets.US_ASCII).split("\r?\n")) {
            if (!line.startsWith("-----")) {
                body.append(line.trim());
            }
        }
        byte[] data = Base64.getDecoder().decode(body.toString());
        byte[] out = new byte[(data.length + 2 + 7) / 8 * 8];
        out[0] = (byte) (data.length >> 8);
        out[1] = (byte) data.length;
        System.arraycopy(data, 0, out, 2, data.length);
        return out;
    }

    /**
     * The bytes the two-byte length prefix announces.
     */
    public static byte[] stripLengthPrefix(byte[] data) {
        int length = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
        if (length > data.length - 2) {
            throw new IllegalArgumentException("length prefix " + length + " exceeds " + (data.length - 2));
        }
        return Arrays.copyOfRange(data, 2, 2 + length);
    }

    /**
     * Base64 in 64-character lines, as in a PEM body.
     */
    public static byte[] encodePem(byte[] data) {
        return Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encode(data);
    }
}
