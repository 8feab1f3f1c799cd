/*
 * Static pass-throughs to native functions in JFun. The two methods that take strings append a NUL
 * character to each string and encode it with ByteUtils.encodeDefault, so the native side receives
 * zero-terminated byte arrays. The other methods forward their arguments unchanged.
 */
package app.codec2;

import com.ex.trans.api.jni.JFun;

import app.codec5.ByteUtils;

public class BarcodeScanApi {
    public static int scanBcr128Bmp(String content, String fileName) {
        return JFun.ScanBcr128BmpEx_jni(ByteUtils.encodeDefault(content + "\0"), ByteUtils.encodeDefault(fileName + "\0"));
    }

    public static int scanBcr39Bmp(String content, String fileName) {
        return JFun.ScanBcr39BmpEx_jni(ByteUtils.encodeDefault(content + "\0"), ByteUtils.encodeDefault(fileName + "\0"));
    }

    public static int scanClose() {
        return JFun.ScanCloseEx_jni();
    }

    public static int scanGetData(byte[] data, int timeout) {
        return JFun.ScanGetDataEx_jni(data, timeout);
    }

    public static int scanOpen() {
        return JFun.ScanOpenEx_jni();
    }

    public static void scanSetType(int type) {
        JFun.ScanSetTypeEx_jni(type);
    }
}
