// Stand-in for com.selderix.mirApi.MirApiJni, the JNI entry of the MIR contactless kernel, absent here. Keeps the
// kernel's terminal parameters, AIDs and CAPKs (TLV blobs), the PPSE answer and the tags it was given; the MIR
// card flow itself is not in this stand-in: NativeProcessMirKernel reports a kernel error to the listener.
package com.selderix.mirApi;

import com.selderix.i9000s.api.emv.CAPK;
import com.selderix.i9000s.api.emv.ContactlessAidData;
import com.selderix.paypassApi.PayPassApiJni;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MirApiJni {
    private static final List<byte[]> AIDS = new ArrayList<>();
    private static final List<byte[]> CAPKS = new ArrayList<>();
    private static final Map<Integer, byte[]> TAGS = new LinkedHashMap<>();
    private static PayPassApiJni.JniPayPassListener listener;

    public static void setPayPassListener(PayPassApiJni.JniPayPassListener l) {
        listener = l;
    }

    public static int NativeInitialKernel() {
        TAGS.clear();
        return 0;
    }

    public static void NativeLogOutEnable(int enable) {
    }

    public static void NativeSetConfigInfor(int index, byte[] info, int type) {
    }

    public static int NativeSetTermPara(byte[] data, int len) {
        return data == null || len <= 0 ? -1 : 0;
    }

    public static int NativeSetMirPPSE(byte[] data, int len) {
        if (data == null) return -1;
        TAGS.put(0xBF0C, java.util.Arrays.copyOf(data, len));
        return 0;
    }

    public static synchronized int NativeAIDClear() {
        AIDS.clear();
        return 0;
    }

    public static synchronized int NativeCAPKClear() {
        CAPKS.clear();
        return 0;
    }

    public static synchronized int NativeUpdateAID(byte[] data, int len) {
        if (data == null || len <= 0) return -1;
        AIDS.add(java.util.Arrays.copyOf(data, len));
        return 0;
    }

    public static synchronized int NativeUpdateCAPK(byte[] data, int len) {
        if (data == null || len <= 0) return -1;
        CAPKS.add(java.util.Arrays.copyOf(data, len));
        return 0;
    }

    public static synchronized int getAIDList(byte[] out) {
        return AIDS.size();
    }

    public static synchronized int getCAPKList(byte[] out) {
        return CAPKS.size();
    }

    public static List<ContactlessAidData> getAIDDetail() {
        return new ArrayList<>();
    }

    public static List<CAPK> getCAPKDetail() {
        return new ArrayList<>();
    }

    /** Returns the value length, -1 when the kernel holds no such tag. */
    public static synchronized int NativeGetTagValue(int tag, byte[] out) {
        byte[] v = TAGS.get(tag);
        if (v == null) return -1;
        int n = Math.min(v.length, out.length);
        System.arraycopy(v, 0, out, 0, n);
        return n;
    }

    public static void NativeProcessMirKernel(int transType, int currency, long amount, long otherAmount, int forcePin,
                                              int balanceBefore, int balanceAfter, int category, int currencyExp) {
        if (listener != null) listener.onErrorInfor(-1, "MIR kernel not available");
    }

    public static int NativeImportPin(byte[] pin, int len) {
        return -1;
    }

    public static int NativeImportOnlineResp(int online, byte[] arpc, int arpcLen, byte[] script, int scriptLen) {
        return -1;
    }

    public static void NativeAbortMir() {
    }
}
