package app.pboc;

import app.util.HexUtil;

import logging.Logger;

/**
 * Logs a byte range as hex after the caller's prefix (the prefix builder is appended to).
 */
public final class HexLog {

    public static void logRange(byte[] data, int offset, int length, StringBuilder builder, Class clazz) {
        builder.append(data == null ? "null" : HexUtil.toHexString(data, offset, Math.min(length, data.length - offset)));
        Logger.log(clazz, builder.toString());
    }

    public static void logRange(byte[] data, int length, StringBuilder builder, Class clazz) {
        logRange(data, 0, length, builder, clazz);
    }
}
