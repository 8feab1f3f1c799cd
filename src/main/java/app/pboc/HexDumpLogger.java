package app.pboc;

import app.util.HexUtil;

import logging.Logger;

/**
 * Logs a byte range as hex after the caller's prefix (the prefix builder is appended to).
 */
public final class HexDumpLogger {

    public static void log(byte[] data, int offset, int length, StringBuilder builder, Class clazz) {
        builder.append(data == null ? "null" : HexUtil.toHexString(data, offset, Math.min(length, data.length - offset)));
        Logger.log(clazz, builder.toString());
    }

    public static void log(byte[] data, int length, StringBuilder builder, Class clazz) {
        log(data, 0, length, builder, clazz);
    }

    public static void dump(byte[] data, int offset, int length, StringBuilder builder, Class clazz) {
        builder.append(data == null ? "null" : HexUtil.toHexString(data, offset, Math.min(length, data.length - offset)));
        Logger.log(clazz, builder.toString());
    }

    public static void dump(byte[] data, int length, StringBuilder builder, Class clazz) {
        dump(data, 0, length, builder, clazz);
    }

    public static void dumpHex(byte[] data, int offset, int length, StringBuilder builder, Class clazz) {
        builder.append(data == null ? "null" : HexUtil.toHexString(data, offset, Math.min(length, data.length - offset)));
        Logger.log(clazz, builder.toString());
    }

    public static void dumpHex(byte[] data, int length, StringBuilder builder, Class clazz) {
        dumpHex(data, 0, length, builder, clazz);
    }

    public static void logHex(byte[] data, int offset, int length, StringBuilder builder, Class clazz) {
        builder.append(data == null ? "null" : HexUtil.toHexString(data, offset, Math.min(length, data.length - offset)));
        Logger.log(clazz, builder.toString());
    }

    public static void logHex(byte[] data, int length, StringBuilder builder, Class clazz) {
        logHex(data, 0, length, builder, clazz);
    }

    public static void logAppended(byte[] data, int offset, int length, StringBuilder builder, Class clazz) {
        builder.append(data == null ? "null" : HexUtil.toHexString(data, offset, Math.min(length, data.length - offset)));
        Logger.log(clazz, builder.toString());
    }

    public static void logAppended(byte[] data, int length, StringBuilder builder, Class clazz) {
        logAppended(data, 0, length, builder, clazz);
    }
}
