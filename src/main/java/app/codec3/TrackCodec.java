package app.codec3;

import java.nio.charset.Charset;

/**
 * Text as bytes in the given character set.
 */
public class TrackCodec {

    public static byte[] getBytes(String text, String charsetName) {
        return text.getBytes(Charset.forName(charsetName));
    }
}
