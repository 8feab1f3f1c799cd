/*
 * Static pinpad helpers: lookupName gives null for any params, and isEmulated gives false.
 */
package pinpad;

import app.crypto.CryptoParams;

/**
 * 安全键盘通用工具
 */
public class PinpadUtil {

    public static String lookupName(CryptoParams params) {
        return null;
    }

    public static boolean isEmulated() {
        return false;
    }
}
