/*
 * Appends the hex text of data from offset for length bytes to the caller's builder, which stays
 * changed, then logs the whole builder content under clazz.
 */
package app.emv;

import app.util.ByteUtil;

import logging.Logger;

public final class HexLogger {

    /// LOGGER
    public static void logHex(byte[] data, int offset, int length, StringBuilder builder, Class clazz) {
        String hex = ByteUtil.toHexString(data, offset, length);
        builder.append(hex);
        Logger.log(clazz, builder.toString());
    }
}
