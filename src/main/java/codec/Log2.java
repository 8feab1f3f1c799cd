package codec;

import java.util.Base64;

/**
 * Base64 decoding of the images that forms send as text (line breaks inside the text are skipped).
 */
public final class Log2 {

    private Log2() {
    }

    public static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64);
    }
}
