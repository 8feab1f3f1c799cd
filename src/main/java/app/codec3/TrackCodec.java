package app.codec3;

import java.nio.charset.Charset;

/**
 * Text as bytes in the given character set.
 */
public class TrackCodec {

    public static byte[] getBytes(String text, String charsetName) {
        return text.getBytes(Charset.forName(charsetName));
    }

    /** Track data as the reader hands it over (hex of the track's ASCII characters) to those bytes. */
    public static byte[] decodeTrack(String hex) {
        return app.util.HexUtil.hexToBytes(hex);
    }
}
