package app.codec4;

/**
 * The hex helper of app.util, save that empty text gives an empty array (a key not loaded yet has no bytes).
 */
public class HexUtil extends app.util.HexUtil {

    public static byte[] hexToBytes(String hexString) {
        return "".equals(hexString) ? new byte[0] : app.util.HexUtil.hexToBytes(hexString);
    }
}
