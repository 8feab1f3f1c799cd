package app.pboc;

import app.util.HexUtil;

import logging.Logger;

/**
 * Logs a byte range as hex after the caller's prefix (the prefix builder is appended to).
 */
public final class HexLogger {

    public static void logHex(byte[] data, int offset, int length, StringBuilder builder, Class clazz) {
        log(data, offset, length, builder, clazz);
    }

    public static void logHex(byte[] data, int length, StringBuilder builder, Class clazz) {
        logHex(data, 0, length, builder, clazz);
    }

    public static void log(byte[] data, int offset, int length, StringBuilder builder, Class clazz) {
        builder.append(data == null ? "null" : HexUtil.toHexString(data, offset, Math.min(length, data.length - offset)));
        Logger.log(clazz, builder.toString());
    }

    public static void log(byte[] data, int length, StringBuilder builder, Class clazz) {
        log(data, 0, length, builder, clazz);
    }

    public static void appendHex(byte[] data, int offset, int length, StringBuilder builder, Class clazz) {
        log(data, offset, length, builder, clazz);
    }

    public static void appendHex(byte[] data, int length, StringBuilder builder, Class clazz) {
        appendHex(data, 0, length, builder, clazz);
    }
}
