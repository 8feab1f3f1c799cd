/*
 * Hands JBIG encoding, in-memory JBIG decoding and bitmap building straight to native JFun
 * routines and returns their int results unchanged. The Java side does no sizing or checks of its
 * own.
 */
package app.codec2;

import com.ex.trans.api.jni.JFun;

// 图像编码 — JBIG/位图
public class ImageCodec {

    public static int encodeJbig(byte[] input, int inputLength, byte[] output, byte[] outputInfo) {
        return JFun.JBIGEncode_jni(input, inputLength, output, outputInfo);
    }

    public static int decodeJbig(byte[] input, int inputLength, byte[] output, byte[] outputInfo, byte[] extraInfo, byte[] resultInfo) {
        return JFun.JBIGMemDecode_jni(input, inputLength, output, outputInfo, extraInfo, resultInfo);
    }

    public static int makeBitmap(byte[] source, byte[] bitmap) {
        return JFun.ToMakeBimap_jni(source, bitmap);
    }
}
