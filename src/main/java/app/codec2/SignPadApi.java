/*
 * Static pass-throughs to native functions in JFun. spadMakeSign appends a NUL to the file name
 * and encodes it with ByteUtils.encodeDefault before the call; the other methods forward their
 * arguments unchanged.
 */
package app.codec2;

import com.ex.trans.api.jni.JFun;

import app.codec5.ByteUtils;

public class SignPadApi {
    public static int spadCal() {
        return JFun.SPadCalEx_jni();
    }

    public static int spadClose() {
        return JFun.SPadCloseEx_jni();
    }

    public static int spadMakeSign(String fileName, int timeout, byte[] data, int length) {
        return JFun.SPadMakeSignEx_jni(ByteUtils.encodeDefault(fileName + "\0"), timeout, data, length);
    }

    public static int spadOpen(int mode, int timeout) {
        return JFun.SPadOpenEx_jni(mode, timeout);
    }

    public static int spadStatus(byte[] status, byte[] info) {
        return JFun.SPadStatusEx_jni(status, info);
    }
}
