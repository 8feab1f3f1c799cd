package app.codec;

import app.util.HexUtil;

/**
 * Hex text to bytes, as app.util.HexUtil.hexToBytes.
 */
public class HexCodec {

    public static byte[] hexToBytes(String hex) {
        return HexUtil.hexToBytes(hex);
    }
}
