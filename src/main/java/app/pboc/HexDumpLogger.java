package app.pboc;

/**
 * The binders' name for HexLogger: each call logs a byte range as hex after the caller's prefix.
 */
public final class HexDumpLogger {

    public static void log(byte[] data, int offset, int length, StringBuilder builder, Class clazz) {
        HexLogger.log(data, offset, length, builder, clazz);
    }

    public static void log(byte[] data, int length, StringBuilder builder, Class clazz) {
        HexLogger.log(data, 0, length, builder, clazz);
    }

    public static void dump(byte[] data, int offset, int length, StringBuilder builder, Class clazz) {
        HexLogger.log(data, offset, length, builder, clazz);
    }

    public static void dump(byte[] data, int length, StringBuilder builder, Class clazz) {
        HexLogger.log(data, 0, length, builder, clazz);
    }

    public static void dumpHex(byte[] data, int offset, int length, StringBuilder builder, Class clazz) {
        HexLogger.log(data, offset, length, builder, clazz);
    }

    public static void dumpHex(byte[] data, int length, StringBuilder builder, Class clazz) {
        HexLogger.log(data, 0, length, builder, clazz);
    }

    public static void logHex(byte[] data, int offset, int length, StringBuilder builder, Class clazz) {
        HexLogger.log(data, offset, length, builder, clazz);
    }

    public static void logHex(byte[] data, int length, StringBuilder builder, Class clazz) {
        HexLogger.log(data, 0, length, builder, clazz);
    }

    public static void logAppended(byte[] data, int offset, int length, StringBuilder builder, Class clazz) {
        HexLogger.log(data, offset, length, builder, clazz);
    }

    public static void logAppended(byte[] data, int length, StringBuilder builder, Class clazz) {
        HexLogger.log(data, 0, length, builder, clazz);
    }
}
