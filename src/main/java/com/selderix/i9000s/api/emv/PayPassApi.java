/*
 * Connects an app to native contactless payment kernels: PayPassApiJni by default, MirApiJni once
 * EmvApi.g_CardInterfaceType is 2, and UROPElibJni while EmvApi.isQpboc is set. Several methods
 * read that shared static state to decide where tag reads, PIN imports, online responses and
 * aborts go. Configuration arrives as hex-text TLV: setTermPara, updateAID and updateCAPK build or
 * convert TLV and push it into one or both kernels. A transaction starts with setTransParams
 * followed by startNfcKernel or setAmount, which map the option Hashtable onto PayPassTransData
 * and start the kernel. The kernel then calls back requestTipsConfirm, onErrorInfor,
 * onTransResult, requestImportPin and onRequestOnline, which turn numeric codes into ContantPara
 * values for the EmvListener, track fallback state in the static G_ fields and EmvApi.icoutMG, and
 * start other flows through EmvApi on new threads. Card data for authorisation is read tag by tag
 * into hex text and delivered through onReturnNfcCardData.
 */
package com.selderix.i9000s.api.emv;

import android.os.Build;
import android.text.TextUtils;

import com.jniexport.UROPElibJni;
import com.selderix.mirApi.MirApiJni;
import com.selderix.paypassApi.PayPassApiJni;
import com.selderix.sdk.pinpad.PinPadProviderImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class PayPassApi implements PayPassApiJni.JniCheckCardListener,
        PayPassApiJni.JniPayPassListener {
    /**
     * Set only by the constructor that takes an EmvApi. onErrorInfor code 9, requestTipsConfirm
     * code 11 and getField55ForJIO in isQpboc mode call through it, so instances built with the
     * other constructors must not reach those paths.
     */
    private EmvApi mEmvApi;

    /**
     * Returns a tag value as hex text from whichever kernel is active, or null when it is missing.
     * Tag 40734 is always read through UROPElibJni.CCgetIFD, the same store that setTermPara fills
     * with the 9F1E value through CCsetIFD. Other tags go to UROPElibJni.GetTlv in isQpboc mode,
     * to MirApiJni when g_CardInterfaceType is 2, and otherwise to PayPassApiJni. The native call
     * fills a 256-byte buffer and returns the value length. For example, a return of 2 with buffer
     * bytes 08 40 yields "0840", with letter case as produced by Funs.bytes2HexString.
     */
    public String GetEmvCLTagValue(int tag) {
        byte[] tagvale = new byte[256];
        if (tag == 40734) {
            int len = UROPElibJni.CCgetIFD(tagvale);
            // Only lengths 1 to 255 are accepted. Zero, a negative error code and anything that
            // could overrun the 256-byte buffer all give null.
            if (len > 0 && len < 256) {
                return Funs.bytes2HexString(tagvale, len);
            }
            return null;
        }
        int len;
        if (EmvApi.isQpboc == true) {
            len = UROPElibJni.GetTlv(tag, tagvale);
            // On the isQpboc path only -1 counts as not found. Any other length is passed to the
            // hex conversion without the 1-to-255 range test used by the other paths.
            if (len == -1) {
                return null;
            }
            return Funs.bytes2HexString(tagvale, len);
        }
        // The interface type check comes after the isQpboc check, so a stale g_CardInterfaceType
        // has no effect while isQpboc is true.
        if (EmvApi.g_CardInterfaceType == 2) {
            len = MirApiJni.NativeGetTagValue(tag, tagvale);
        } else {
            len = PayPassApiJni.NativeGetTagValue(tag, tagvale);
        }
        if (len > 0 && len < 256) {
            return Funs.bytes2HexString(tagvale, len);
        }
        return null;
    }

    /**
     * Passes the product ID and a fixed configuration directory to both kernels before any other
     * native call, then logs the jar version. mEmvApi stays null with this constructor.
     */
    public PayPassApi(int ProductID) {
        String mL1ConfigPath = "/sdcard/UROPE/";
        LOG.d("emvlog", "path=" + mL1ConfigPath);
        byte[] byConfigpath = null;
        // getBytes uses the platform charset, and the byte count rather than the character count
        // is passed as the length. For this ASCII path the two are equal.
        byConfigpath = mL1ConfigPath.getBytes();
        PayPassApiJni.NativeSetConfigInfor(ProductID, byConfigpath, byConfigpath.length);
        MirApiJni.NativeSetConfigInfor(ProductID, byConfigpath, byConfigpath.length);
        LOG.d("emvlog", "VerStr:" + getEMVjarVers());
    }

    /**
     * The listener receives every result from this class. Several callbacks, such as the
     * check-card branches of requestTipsConfirm and the fallback branch of onErrorInfor, call it
     * without a null check, so it has to be set before a transaction starts.
     */
    public void SetListener(EmvListener s) {
        mPayPassListener = s;
    }

    private EmvListener mPayPassListener;

    /**
     * Holds the last NativeInitialKernel result, written both by processPayPassKernel and by the
     * thread that onErrorInfor starts for code 10. updateCAPK and updateAID declare a local of the
     * same name, so they do not touch this field.
     */
    private int iRet = -1;

    /**
     * Action 1 adds a CAPK and action 2 deletes one, both only in PayPassApiJni. Action 3 clears
     * both kernels' CAPK stores. param is hex text that AscToBcd packs two characters per byte, so
     * "9F0605" becomes the three bytes 9F 06 05. Any other action leaves iRet at -1 and returns
     * false. The result is true only when the deciding native call returns 0.
     */
    public boolean updateCAPK(int action, String param) {
        byte[] temp = null;
        int iRet = -1;
        if (action == 1) {
            temp = param.getBytes();
            byte[] byCTAPK = new byte[temp.length / 2];
            Funs.AscToBcd(byCTAPK, temp, temp.length);
            iRet = PayPassApiJni.NativeUpdateCAPK(byCTAPK, byCTAPK.length);
        } else if (action == 2) {
            temp = param.getBytes();
            byte[] byCTAPK = new byte[temp.length / 2];
            Funs.AscToBcd(byCTAPK, temp, temp.length);
            iRet = PayPassApiJni.NativeDeleteCAPK(byCTAPK, byCTAPK.length);
        } else if (action == 3) {
            // The PayPass clear result is discarded, so for action 3 only the Mir clear result
            // decides the return value.
            PayPassApiJni.NativeCAPKClear();
            iRet = MirApiJni.NativeCAPKClear();
        }
        if (iRet == 0) {
            return true;
        } else {
            // The message is built by string concatenation, so the literal "%d" appears in the log
            // followed by the number.
            LOG.e("emvlog", "iRet =%d" + iRet);
            return false;
        }
    }

    /**
     * Same encoding and dispatch pattern as updateCAPK. Actions 1 and 2 write a single AID or a
     * whole AID list into PayPassApiJni only. Action 3 clears AID parameters in both kernels, but
     * only the Mir result is returned. Action 4 clears the PayPass list. Unknown actions return
     * false. Every per-card-type branch of updateAID(Hashtable) except the MirAidData one ends
     * here with action 1.
     */
    public boolean updateAID(int action, String param) {
        byte[] temp = null;
        int iRet = -1;
        if (action == 1) { // 添加AID参数
            temp = param.getBytes();
            byte[] byCTAid = new byte[temp.length / 2];
            Funs.AscToBcd(byCTAid, temp, temp.length);
            iRet = PayPassApiJni.NativeUpdateAID(byCTAid, byCTAid.length);
        } else if (action == 2) { // 添加AID列表
            temp = param.getBytes();
            byte[] byCTAid = new byte[temp.length / 2];
            Funs.AscToBcd(byCTAid, temp, temp.length);
            iRet = PayPassApiJni.NativeUpdateAIDList(byCTAid, byCTAid.length);
        } else if (action == 3) { // 清除AID参数
            PayPassApiJni.NativeAIDClear();
            iRet = MirApiJni.NativeAIDClear();
        } else if (action == 4) { // 清除AID列表
            iRet = PayPassApiJni.NativeAIDListClear();
        }
        if (iRet == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null or empty param returns false without any native call. Otherwise param is hex-decoded,
     * so "0102" becomes two bytes, and passed with type to the PayPass kernel. The native result
     * is ignored, so any non-empty input returns true.
     */
    public boolean clearKernelTransLog(int type, String param) {
        if (TextUtils.isEmpty(param)) {
            return false;
        }
        byte[] byParam = Funs.StrToHexByte(param);
        PayPassApiJni.NativeClearKernelTransLog(type, byParam, byParam.length);
        return true;
    }

    /**
     * Asks the PayPass kernel for the mag-stripe flag, except on the Mir interface (type 2), where
     * it returns 0 without a native call.
     */
    public int GetMstripFlag() {
        int iRet = 0;
        if (EmvApi.g_CardInterfaceType == 2) {
            return iRet = 0;
        } else {
            return iRet = PayPassApiJni.NativeGetMstripFlag();
        }
    }

    /**
     * Applies the same logging switch to both kernels so their log output stays consistent
     * whichever one runs.
     */
    public void LogOutEnable(int isEnable) {
        PayPassApiJni.NativeLogOutEnable(isEnable);
        MirApiJni.NativeLogOutEnable(isEnable);
    }

    /**
     * Always asks PayPassApiJni, whatever g_CardInterfaceType currently holds.
     */
    public int getCardType() {
        return PayPassApiJni.GetCardType();
    }

    /**
     * Builds one hex-text TLV string of terminal parameters and loads it into both kernels. Each
     * element is the tag, a one-byte length equal to half the value's character count, and the
     * value. For example, a TermTpye_9F35 value of "22" becomes "9F350122", and an empty value
     * becomes the zero-length element "9F3500". Every getter here must return a non-null string,
     * because each value is dereferenced for equals or length. Elements are appended in a fixed
     * order, and the whole body is wrapped in a 7F00 template at the end.
     */
    public int setTermPara(TermParaData termPara) {
        byte[] bytBuffer = null;
        String strTermPara = "";
        // 9F1A is the first of the elements that are skipped entirely when their value is empty.
        // The others are the 9F9281xx and 9F9284xx groups below.
        if (!termPara.getTermCode_9F1A().equals("")) {
            String tmpstr_9F1A_1;
            String tmpstr_9F1A;
            String tmpstr_9F1A_value = termPara.getTermCode_9F1A();
            if ((tmpstr_9F1A_value.length() / 2) < 16) {
                tmpstr_9F1A_1 = "9F1A0" + tmpstr_9F1A_value.length() / 2;
                tmpstr_9F1A = tmpstr_9F1A_1 + tmpstr_9F1A_value;
            } else {
                tmpstr_9F1A_1 = "9F1A" + tmpstr_9F1A_value.length() / 2 / 16;
                tmpstr_9F1A = tmpstr_9F1A_1 + tmpstr_9F1A_value.length() / 2 % 16;
                tmpstr_9F1A += tmpstr_9F1A_value;
            }
            strTermPara += tmpstr_9F1A;
        }

        // From here 9F35, 9F33, 9F40, 9F39, 9F01, 9F1E, 9F15, 9F16, 9F4E, 9F1C, 9F918401,
        // 9F918404, 9F928143, 9F928127 and DF69 are included even when empty, each then with a 00
        // length.
        String tmpstr_9F35;
        String tmpstr_9F35_1;
        String tmpstr_9F35_value = termPara.getTermTpye_9F35();
        if ((tmpstr_9F35_value.length() / 2) < 16) {
            tmpstr_9F35_1 = "9F350" + tmpstr_9F35_value.length() / 2;
            tmpstr_9F35 = tmpstr_9F35_1 + tmpstr_9F35_value;
        } else {
            tmpstr_9F35_1 = "9F35" + tmpstr_9F35_value.length() / 2 / 16;
            tmpstr_9F35 = tmpstr_9F35_1 + tmpstr_9F35_value.length() / 2 % 16;
            tmpstr_9F35 += tmpstr_9F35_value;
        }
        strTermPara += tmpstr_9F35;

        String tmpstr_9F33;
        String tmpstr_9F33_1;
        String tmpstr_9F33_value = termPara.getTermCap_9F33();
        if ((tmpstr_9F33_value.length() / 2) < 16) {
            tmpstr_9F33_1 = "9F330" + tmpstr_9F33_value.length() / 2;
            tmpstr_9F33 = tmpstr_9F33_1 + tmpstr_9F33_value;
        } else {
            tmpstr_9F33_1 = "9F33" + tmpstr_9F33_value.length() / 2 / 16;
            tmpstr_9F33 = tmpstr_9F33_1 + tmpstr_9F33_value.length() / 2 % 16;
            tmpstr_9F33 += tmpstr_9F33_value;
        }
        strTermPara += tmpstr_9F33;

        String tmpstr_9F40;
        String tmpstr_9F40_1;
        String tmpstr_9F40_value = termPara.getTermAddCap_9F40();
        if ((tmpstr_9F40_value.length() / 2) < 16) {
            tmpstr_9F40_1 = "9F400" + tmpstr_9F40_value.length() / 2;
            tmpstr_9F40 = tmpstr_9F40_1 + tmpstr_9F40_value;
        } else {
            tmpstr_9F40_1 = "9F40" + tmpstr_9F40_value.length() / 2 / 16;
            tmpstr_9F40 = tmpstr_9F40_1 + tmpstr_9F40_value.length() / 2 % 16;
            tmpstr_9F40 += tmpstr_9F40_value;
        }
        strTermPara += tmpstr_9F40;

        String tmpstr_9F39;
        String tmpstr_9F39_1;
        String tmpstr_9F39_value = termPara.getPosEntryMode_9F39();
        if ((tmpstr_9F39_value.length() / 2) < 16) {
            tmpstr_9F39_1 = "9F390" + tmpstr_9F39_value.length() / 2;
            tmpstr_9F39 = tmpstr_9F39_1 + tmpstr_9F39_value;
        } else {
            tmpstr_9F39_1 = "9F39" + tmpstr_9F39_value.length() / 2 / 16;
            tmpstr_9F39 = tmpstr_9F39_1 + tmpstr_9F39_value.length() / 2 % 16;
            tmpstr_9F39 += tmpstr_9F39_value;
        }
        strTermPara += tmpstr_9F39;

        String tmpstr_9F01;
        String tmpstr_9F01_1;
        String tmpstr_9F01_value = termPara.getAcquirerIdentifier_9F01();
        if ((tmpstr_9F01_value.length() / 2) < 16) {
            tmpstr_9F01_1 = "9F010" + tmpstr_9F01_value.length() / 2;
            tmpstr_9F01 = tmpstr_9F01_1 + tmpstr_9F01_value;
        } else {
            tmpstr_9F01_1 = "9F01" + tmpstr_9F01_value.length() / 2 / 16;
            tmpstr_9F01 = tmpstr_9F01_1 + tmpstr_9F01_value.length() / 2 % 16;
            tmpstr_9F01 += tmpstr_9F01_value;
        }
        strTermPara += tmpstr_9F01;

        String tmpstr_9F1E;
        String tmpstr_9F1E_value = termPara.getIFDsn_9F1E();
        String tmpstr_9F1E_1;
        if ((tmpstr_9F1E_value.length() / 2) < 16) {
            tmpstr_9F1E_1 = "9F1E0" + tmpstr_9F1E_value.length() / 2;
            tmpstr_9F1E = tmpstr_9F1E_1 + tmpstr_9F1E_value;
        } else {
            tmpstr_9F1E_1 = "9F1E" + tmpstr_9F1E_value.length() / 2 / 16;
            tmpstr_9F1E = tmpstr_9F1E_1 + tmpstr_9F1E_value.length() / 2 % 16;
            tmpstr_9F1E += tmpstr_9F1E_value;
        }
        strTermPara += tmpstr_9F1E;

        // The 9F1E value is also stored as raw bytes through UROPElibJni.CCsetIFD, for example
        // "3132333435363738" as 8 bytes. GetEmvCLTagValue(40734), returnNfcCardData and
        // getField55ForJIO read it back through CCgetIFD rather than from either kernel.
        byte[] byDSN = Funs.StrToHexByte(tmpstr_9F1E_value);
        UROPElibJni.CCsetIFD(byDSN, tmpstr_9F1E_value.length() / 2);

        String tmpstr_9F15;
        String tmpstr_9F15_1;
        String tmpstr_9F15_value = termPara.getMerchantCategoryCode_9F15();
        if ((tmpstr_9F15_value.length() / 2) < 16) {
            tmpstr_9F15_1 = "9F150" + tmpstr_9F15_value.length() / 2;
            tmpstr_9F15 = tmpstr_9F15_1 + tmpstr_9F15_value;
        } else {
            // Values of 16 bytes or more get two hex length digits here, so a 20-byte value gets
            // "14".
            tmpstr_9F15_1 = "9F15" + Integer.toHexString(tmpstr_9F15_value.length() / 2 / 16);
            tmpstr_9F15 = tmpstr_9F15_1
                    + Integer.toHexString(tmpstr_9F15_value.length() / 2 % 16);
            tmpstr_9F15 += tmpstr_9F15_value;
        }
        strTermPara += tmpstr_9F15;

        String tmpstr_9F16_value = termPara.getMerchantIdentifier_9F16();
        // String.format with %02x always yields two lowercase hex digits, so a 15-byte merchant
        // identifier gets length "0f" with no separate short and long cases.
        strTermPara += "9F16" + String.format("%02x", tmpstr_9F16_value.length() / 2) + tmpstr_9F16_value;

        String tmpstr_9F4E_value = termPara.getMerchantName_9F4E();
        strTermPara += "9F4E" + String.format("%02x", tmpstr_9F4E_value.length() / 2) + tmpstr_9F4E_value;

        String tmpstr_9F1C;
        String tmpstr_9F1C_1;
        String tmpstr_9F1C_value = termPara.getTerminalId_9F1C();
        if ((tmpstr_9F1C_value.length() / 2) < 16) {
            tmpstr_9F1C_1 = "9F1C0" + tmpstr_9F1C_value.length() / 2;
            tmpstr_9F1C = tmpstr_9F1C_1 + tmpstr_9F1C_value;
        } else {
            tmpstr_9F1C_1 = "9F1C" + Integer.toHexString(tmpstr_9F1C_value.length() / 2 / 16);
            tmpstr_9F1C = tmpstr_9F1C_1
                    + Integer.toHexString(tmpstr_9F1C_value.length() / 2 % 16);
            tmpstr_9F1C += tmpstr_9F1C_value;
        }
        strTermPara += tmpstr_9F1C;

        // Four-byte tags follow the same one-byte-length layout. A 2-byte value of "0001" gives
        // "9F91840102" followed by "0001".
        String tmpstr_9F1;
        String tmpstr_9F1_value = termPara.getTag_9F918401();
        if ((tmpstr_9F1_value.length() / 2) < 16) {
            tmpstr_9F1 = "9F9184010" + tmpstr_9F1_value.length() / 2;
            tmpstr_9F1 += tmpstr_9F1_value;
        } else {
            tmpstr_9F1 = "9F918401" + Integer.toHexString(tmpstr_9F1_value.length() / 2 / 16);
            tmpstr_9F1 += Integer.toHexString(tmpstr_9F1_value.length() / 2 % 16);
            tmpstr_9F1 += tmpstr_9F1_value;
        }
        strTermPara += tmpstr_9F1;

        String tmpstr_9F2;
        String tmpstr_9F2_value = termPara.getTag_9F918404();
        if ((tmpstr_9F2_value.length() / 2) < 16) {
            tmpstr_9F2 = "9F9184040" + tmpstr_9F2_value.length() / 2;
            tmpstr_9F2 += tmpstr_9F2_value;
        } else {
            tmpstr_9F2 = "9F918404" + Integer.toHexString(tmpstr_9F2_value.length() / 2 / 16);
            tmpstr_9F2 += Integer.toHexString(tmpstr_9F2_value.length() / 2 % 16);
            tmpstr_9F2 += tmpstr_9F2_value;
        }
        strTermPara += tmpstr_9F2;

        String tmpstr_9F9;
        String tmpstr_9F9_value = termPara.getTag_9F928143();
        if ((tmpstr_9F9_value.length() / 2) < 16) {
            tmpstr_9F9 = "9F9281430" + tmpstr_9F9_value.length() / 2;
            tmpstr_9F9 += tmpstr_9F9_value;
        } else {
            tmpstr_9F9 = "9F928143" + Integer.toHexString(tmpstr_9F9_value.length() / 2 / 16);
            tmpstr_9F9 += Integer.toHexString(tmpstr_9F9_value.length() / 2 % 16);
            tmpstr_9F9 += tmpstr_9F9_value;
        }
        strTermPara += tmpstr_9F9;

        // Optional element, appended only when its getter returns a non-empty string. The same
        // test guards 9F928145, 9F928146, 9F928401, 9F928402, 9F928403, 9F928408 and 9F928158
        // below.
        if (!termPara.getTag_9F928144().equals("")) {
            String tmpstr_9F9_01;
            String tmpstr_9F9_01_value = termPara.getTag_9F928144();
            if ((tmpstr_9F9_01_value.length() / 2) < 16) {
                tmpstr_9F9_01 = "9F9281440" + tmpstr_9F9_01_value.length() / 2;
                tmpstr_9F9_01 += tmpstr_9F9_01_value;
            } else {
                tmpstr_9F9_01 = "9F928144"
                        + Integer.toHexString(tmpstr_9F9_01_value.length() / 2 / 16);
                tmpstr_9F9_01 += Integer.toHexString(tmpstr_9F9_01_value.length() / 2 % 16);
                tmpstr_9F9_01 += tmpstr_9F9_01_value;
            }
            strTermPara += tmpstr_9F9_01;
        }

        if (!termPara.getTag_9F928145().equals("")) {
            String tmpstr_9F9_02;
            String tmpstr_9F9_02_value = termPara.getTag_9F928145();
            if ((tmpstr_9F9_02_value.length() / 2) < 16) {
                tmpstr_9F9_02 = "9F9281450" + tmpstr_9F9_02_value.length() / 2;
                tmpstr_9F9_02 += tmpstr_9F9_02_value;
            } else {
                tmpstr_9F9_02 = "9F928145"
                        + Integer.toHexString(tmpstr_9F9_02_value.length() / 2 / 16);
                tmpstr_9F9_02 += Integer.toHexString(tmpstr_9F9_02_value.length() / 2 % 16);
                tmpstr_9F9_02 += tmpstr_9F9_02_value;
            }
            strTermPara += tmpstr_9F9_02;
        }
        if (!termPara.getTag_9F928146().equals("")) {
            String tmpstr_9F9_03;
            String tmpstr_9F9_03_value = termPara.getTag_9F928146();
            if ((tmpstr_9F9_03_value.length() / 2) < 16) {
                tmpstr_9F9_03 = "9F9281460" + tmpstr_9F9_03_value.length() / 2;
                tmpstr_9F9_03 += tmpstr_9F9_03_value;
            } else {
                tmpstr_9F9_03 = "9F928146"
                        + Integer.toHexString(tmpstr_9F9_03_value.length() / 2 / 16);
                tmpstr_9F9_03 += Integer.toHexString(tmpstr_9F9_03_value.length() / 2 % 16);
                tmpstr_9F9_03 += tmpstr_9F9_03_value;
            }
            strTermPara += tmpstr_9F9_03;
        }

        // The long-tap timeout element is always sent, even when empty.
        String tmpstr_9F9_A;
        String tmpstr_9F9_A_value = termPara.getTag_LongTapTimeout_9F928127();
        if ((tmpstr_9F9_A_value.length() / 2) < 16) {
            tmpstr_9F9_A = "9F9281270" + tmpstr_9F9_A_value.length() / 2;
            tmpstr_9F9_A += tmpstr_9F9_A_value;
        } else {
            tmpstr_9F9_A = "9F928127"
                    + Integer.toHexString(tmpstr_9F9_A_value.length() / 2 / 16);
            tmpstr_9F9_A += Integer.toHexString(tmpstr_9F9_A_value.length() / 2 % 16);
            tmpstr_9F9_A += tmpstr_9F9_A_value;
        }
        strTermPara += tmpstr_9F9_A;

        if (!termPara.getTag_9F928401().equals("")) {
            String tmpstr_9F9_B;
            String tmpstr_9F9_B_value = termPara.getTag_9F928401();
            if ((tmpstr_9F9_B_value.length() / 2) < 16) {
                tmpstr_9F9_B = "9F9284010" + tmpstr_9F9_B_value.length() / 2;
                tmpstr_9F9_B += tmpstr_9F9_B_value;
            } else {
                tmpstr_9F9_B = "9F928401" + Integer.toHexString(tmpstr_9F9_B_value.length() / 2 / 16);
                tmpstr_9F9_B += Integer.toHexString(tmpstr_9F9_B_value.length() / 2 % 16);
                tmpstr_9F9_B += tmpstr_9F9_B_value;
            }
            strTermPara += tmpstr_9F9_B;
        }

        if (!termPara.getTag_9F928402().equals("")) {
            String tmpstr_9F9_C;
            String tmpstr_9F9_C_value = termPara.getTag_9F928402();
            if ((tmpstr_9F9_C_value.length() / 2) < 16) {
                tmpstr_9F9_C = "9F9284020" + tmpstr_9F9_C_value.length() / 2;
                tmpstr_9F9_C += tmpstr_9F9_C_value;
            } else {
                tmpstr_9F9_C = "9F928402" + Integer.toHexString(tmpstr_9F9_C_value.length() / 2 / 16);
                tmpstr_9F9_C += Integer.toHexString(tmpstr_9F9_C_value.length() / 2 % 16);
                tmpstr_9F9_C += tmpstr_9F9_C_value;
            }
            strTermPara += tmpstr_9F9_C;
        }

        if (!termPara.getTag_9F928403().equals("")) {
            String tmpstr_9F9_D;
            String tmpstr_9F9_D_value = termPara.getTag_9F928403();
            if ((tmpstr_9F9_D_value.length() / 2) < 16) {
                tmpstr_9F9_D = "9F9284030" + tmpstr_9F9_D_value.length() / 2;
                tmpstr_9F9_D += tmpstr_9F9_D_value;
            } else {
                tmpstr_9F9_D = "9F928403" + Integer.toHexString(tmpstr_9F9_D_value.length() / 2 / 16);
                tmpstr_9F9_D += Integer.toHexString(tmpstr_9F9_D_value.length() / 2 % 16);
                tmpstr_9F9_D += tmpstr_9F9_D_value;
            }
            strTermPara += tmpstr_9F9_D;
        }

        if (!termPara.getTag_9F928408().equals("")) {
            String tmpstr_9F9_E;
            String tmpstr_9F9_E_value = termPara.getTag_9F928408();
            if ((tmpstr_9F9_E_value.length() / 2) < 16) {
                tmpstr_9F9_E = "9F9284080" + tmpstr_9F9_E_value.length() / 2;
                tmpstr_9F9_E += tmpstr_9F9_E_value;
            } else {
                tmpstr_9F9_E = "9F928408" + Integer.toHexString(tmpstr_9F9_E_value.length() / 2 / 16);
                tmpstr_9F9_E += Integer.toHexString(tmpstr_9F9_E_value.length() / 2 % 16);
                tmpstr_9F9_E += tmpstr_9F9_E_value;
            }
            strTermPara += tmpstr_9F9_E;
        }

        if (!termPara.getTag_9F928158().equals("")) {
            String tmpstr_9F9_F;
            String tmpstr_9F9_F_value = termPara.getTag_9F928158();
            if ((tmpstr_9F9_F_value.length() / 2) < 16) {
                tmpstr_9F9_F = "9F9281580" + tmpstr_9F9_F_value.length() / 2;
                tmpstr_9F9_F += tmpstr_9F9_F_value;
            } else {
                tmpstr_9F9_F = "9F928158" + Integer.toHexString(tmpstr_9F9_F_value.length() / 2 / 16);
                tmpstr_9F9_F += Integer.toHexString(tmpstr_9F9_F_value.length() / 2 % 16);
                tmpstr_9F9_F += tmpstr_9F9_F_value;
            }
            strTermPara += tmpstr_9F9_F;
        }

        // DF69 closes the body and is always present, so the template below never wraps an empty
        // body.
        String tmpstr_DF;
        String tmpstr_DF_value = termPara.getTag_DF69();
        if ((tmpstr_DF_value.length() / 2) < 16) {
            tmpstr_DF = "DF690" + tmpstr_DF_value.length() / 2;
            tmpstr_DF += tmpstr_DF_value;
        } else {
            tmpstr_DF = "DF69" + Integer.toHexString(tmpstr_DF_value.length() / 2 / 16);
            tmpstr_DF += Integer.toHexString(tmpstr_DF_value.length() / 2 % 16);
            tmpstr_DF += tmpstr_DF_value;
        }
        strTermPara += tmpstr_DF;

        // The elements are wrapped in a 7F00 template, and a body of 128 bytes or more gets 81 before
        // the length digits. Example: a 50-byte body gives "7F0032" followed by the body.
        if (strTermPara.length() / 2 < 128) {
            String tmpstrLen = ""
                    + Integer.toHexString(strTermPara.length() / 2 / 16)
                    + ""
                    + Integer.toHexString(strTermPara.length() / 2
                    % 16);
            strTermPara = "7F00" + tmpstrLen + strTermPara;
        } else {
            String tmpstrLen = ""
                    + Integer.toHexString(strTermPara.length() / 2 / 16)
                    + ""
                    + Integer.toHexString(strTermPara.length() / 2
                    % 16);
            strTermPara = "7F0081" + tmpstrLen + strTermPara;
        }
        // The finished string is logged in full before it is converted to bytes.
        LOG.d("emvlog", "strTermPara=" + strTermPara);
        // StrToHexByte turns the hex text into bytes, so a body plus header of N hex characters
        // becomes N/2 bytes for both kernels.
        bytBuffer = Funs.StrToHexByte(strTermPara);
        // The Mir kernel is loaded first and PayPass only if that returns 0. The first nonzero
        // code is returned, so a PayPass failure is seen only when the Mir load succeeded.
        int iRetMir = MirApiJni.NativeSetTermPara(bytBuffer, bytBuffer.length);
        if (iRetMir == 0) {
            int iRetTpypass = PayPassApiJni.NativeSetTermPara(bytBuffer, bytBuffer.length);
            return iRetTpypass;
        } else {
            return iRetMir;
        }
    }

    /**
     * Fixed version text, logged by every constructor.
     */
    public String getEMVjarVers() {
        return "NFC-L2-jar V2.4";
    }

    /**
     * Asks the PayPass kernel for its version text, passing kernelType and a device selector
     * derived from Build.MODEL. An empty model and models containing "i9100" use selector 0, a
     * model containing "I9000S" in any case uses 1, and a model containing "i2000" uses 2. Any
     * other model skips the native call and returns an empty string. The checks run in this order,
     * so a model matching several strings takes the first match.
     */
    public String getNFCLibVers(byte kernelType) {
        byte[] byVersion = new byte[100];
        String strModel = Build.MODEL;
        int iLen;
        if (TextUtils.isEmpty(strModel)) {
            iLen = PayPassApiJni.GetKernelVersion(kernelType, 0, byVersion);
        } else if (strModel.contains("i9100")) {
            iLen = PayPassApiJni.GetKernelVersion(kernelType, 0, byVersion);
        } else if (strModel.toUpperCase().contains("I9000S")) {
            iLen = PayPassApiJni.GetKernelVersion(kernelType, 1, byVersion);
        } else if (strModel.contains("i2000")) {
            iLen = PayPassApiJni.GetKernelVersion(kernelType, 2, byVersion);
        } else {
            iLen = 0;
        }
        // iLen bytes of the 100-byte buffer are decoded with the platform charset, so the native
        // side must return a length between 0 and 100.
        String strVersion = new String(byVersion, 0, iLen);
        LOG.d("nfclog", "version:".concat(strVersion));
        return strVersion;
    }

    /**
     * Merges the AID detail lists of both kernels. With both null a new empty list is returned.
     * With only the PayPass list null, the Mir list object is returned as is. Otherwise Mir
     * entries are appended into the PayPass list object itself, so the result is that list, not a
     * copy.
     */
    public List<ContactlessAidData> getAIDDetail() {
        List payPassAidList = PayPassApiJni.getAIDDetail();
        List mirAidList = MirApiJni.getAIDDetail();
        if (payPassAidList == null && mirAidList == null) {
            return new ArrayList<>();
        }
        if (payPassAidList == null) {
            return mirAidList;
        }
        if (mirAidList != null) {
            for (int i = 0; i < mirAidList.size(); i++) {
                payPassAidList.add(mirAidList.get(i));
            }
        }
        return payPassAidList;
    }

    /**
     * Lists AIDs as hex strings: PayPass entries first, then those from getMirAIDList. The native
     * call fills a 1024-byte buffer with entries each ended by the two bytes 0D 0A and returns the
     * entry count. Each entry runs from iPoint to the next separator, so with a count of 2 the
     * bytes 01 02 03 0D 0A 04 05 0D 0A give "010203" and "0405". The loop stops early when no
     * further separator is found, so a short or malformed buffer yields fewer entries than the
     * count.
     */
    public List<String> getAIDList() {
        ArrayList list = new ArrayList<>();
        byte[] byAidList = new byte[1024];
        // Only the first two of these five bytes are searched for, since findSub is given a
        // pattern length of 2.
        byte[] bySeparator = new byte[5];
        byte[] byItem = new byte[50];
        bySeparator[0] = 0x0D;
        bySeparator[1] = 0x0A;
        int aidCount = PayPassApiJni.getAIDList(byAidList);
        LOG.d("nfctag", "AID List:" + Funs.bytesToHexString(byAidList));
        int iPoint = 0;
        for (int i = 0; i < aidCount; i++) {
            int iFound = Funs.findSub(byAidList, iPoint, 1024, bySeparator, 2);
            if (iFound == -1) {
                break;
            }
            int iAidLen = iFound - iPoint;
            Arrays.fill(byItem, (byte) 0);
            System.arraycopy(byAidList, iPoint, byItem, 0, iAidLen);
            byte[] byAid = new byte[iAidLen];
            System.arraycopy(byItem, 0, byAid, 0, iAidLen);
            // Advances past the entry and its 2-byte separator so the next search starts at the
            // following entry.
            iPoint += iAidLen + 2;
            list.add(Funs.bytesToHexString(byAid));
        }
        List<String> mirAIDList = getMirAIDList();
        if (mirAIDList.size() > 0) {
            list.addAll(mirAIDList);
        }
        return list;
    }

    /**
     * Same CR LF-separated parsing as getAIDList, but over MirApiJni's buffer. A count of zero or
     * less gives an empty list, which getAIDList then skips.
     */
    public List<String> getMirAIDList() {
        ArrayList<String> list = new ArrayList<>();
        byte[] byAidList = new byte[1024];
        byte[] bySeparator = new byte[5];
        byte[] byItem = new byte[50];
        bySeparator[0] = 0x0D;
        bySeparator[1] = 0x0A;
        int aidCount = MirApiJni.getAIDList(byAidList);
        int iPoint = 0;
        for (int i = 0; i < aidCount; i++) {
            int iFound = Funs.findSub(byAidList, iPoint, 1024, bySeparator, 2);
            if (iFound == -1) {
                break;
            }
            int iAidLen = iFound - iPoint;
            Arrays.fill(byItem, (byte) 0);
            System.arraycopy(byAidList, iPoint, byItem, 0, iAidLen);
            byte[] byAid = new byte[iAidLen];
            System.arraycopy(byItem, 0, byAid, 0, iAidLen);
            iPoint += iAidLen + 2;
            list.add(Funs.bytesToHexString(byAid));
        }
        return list;
    }

    /**
     * Same merge rules as getAIDDetail: Mir entries are appended into the PayPass list object when
     * both exist.
     */
    public List<CAPK> getCAPKDetail() {
        List payPassCapkList = PayPassApiJni.getCAPKDetail();
        List mirCapkList = MirApiJni.getCAPKDetail();
        if (payPassCapkList == null && mirCapkList == null) {
            return new ArrayList<>();
        }
        if (payPassCapkList == null) {
            return mirCapkList;
        }
        if (mirCapkList != null) {
            for (int i = 0; i < mirCapkList.size(); i++) {
                payPassCapkList.add(mirCapkList.get(i));
            }
        }
        return payPassCapkList;
    }

    /**
     * Lists CAPKs as tables with "RID" and "Index" keys: PayPass entries first, then
     * getMirCAPKList. Each CR LF-terminated record holds a 5-byte RID, then a 1-byte index, then
     * bytes that are skipped. For example, a record starting with five RID bytes and then 92 gives
     * a table whose "RID" is those five bytes as ten hex characters and whose "Index" is "92".
     */
    public List<Hashtable<String, String>> getCAPKList() {
        ArrayList list = new ArrayList<>();
        byte[] byCapkList = new byte[1024];
        byte[] bySeparator = new byte[5];
        byte[] byItem = new byte[50];
        bySeparator[0] = 0x0D;
        bySeparator[1] = 0x0A;
        int capkCount = PayPassApiJni.getCAPKList(byCapkList);
        int iPoint = 0;
        for (int i = 0; i < capkCount; i++) {
            int iFound = Funs.findSub(byCapkList, iPoint, 1024, bySeparator, 2);
            if (iFound == -1) {
                break;
            }
            Arrays.fill(byItem, (byte) 0);
            System.arraycopy(byCapkList, iPoint, byItem, 0, 5);
            byte[] byRid = new byte[5];
            System.arraycopy(byItem, 0, byRid, 0, 5);
            Hashtable capkInfo = new Hashtable<>();
            capkInfo.put("RID", Funs.bytesToHexString(byRid));
            Arrays.fill(byItem, (byte) 0);
            System.arraycopy(byCapkList, iPoint + 5, byItem, 0, 1);
            byte[] byIndex = new byte[1];
            System.arraycopy(byItem, 0, byIndex, 0, 1);
            capkInfo.put("Index", Funs.bytesToHexString(byIndex));
            // Equivalent to iPoint = iFound + 2, which jumps over the rest of the record and its
            // separator whatever the record's length.
            iPoint += iFound - iPoint + 2;
            list.add(capkInfo);
        }
        List<Hashtable<String, String>> mirCAPKList = getMirCAPKList();
        if (mirCAPKList.size() > 0) {
            list.addAll(mirCAPKList);
        }
        return list;
    }

    /**
     * Same record layout and parsing as getCAPKList, reading MirApiJni's buffer.
     */
    public List<Hashtable<String, String>> getMirCAPKList() {
        ArrayList<Hashtable<String, String>> list = new ArrayList<>();
        byte[] byCapkList = new byte[1024];
        byte[] bySeparator = new byte[5];
        byte[] byItem = new byte[50];
        bySeparator[0] = 0x0D;
        bySeparator[1] = 0x0A;
        int capkCount = MirApiJni.getCAPKList(byCapkList);
        int iPoint = 0;
        for (int i = 0; i < capkCount; i++) {
            int iFound = Funs.findSub(byCapkList, iPoint, 1024, bySeparator, 2);
            if (iFound == -1) {
                break;
            }
            Arrays.fill(byItem, (byte) 0);
            System.arraycopy(byCapkList, iPoint, byItem, 0, 5);
            byte[] byRid = new byte[5];
            System.arraycopy(byItem, 0, byRid, 0, 5);
            Hashtable<String, String> capkInfo = new Hashtable<>();
            capkInfo.put("RID", Funs.bytesToHexString(byRid));
            Arrays.fill(byItem, (byte) 0);
            System.arraycopy(byCapkList, iPoint + 5, byItem, 0, 1);
            byte[] byIndex = new byte[1];
            System.arraycopy(byItem, 0, byIndex, 0, 1);
            capkInfo.put("Index", Funs.bytesToHexString(byIndex));
            iPoint += iFound - iPoint + 2;
            list.add(capkInfo);
        }
        return list;
    }

    /**
     * Stops the active flow. The Mir kernel is checked first, so interface type 2 wins even if
     * isQpboc is still set. In isQpboc mode the card field is closed through UROPElibJni, and
     * otherwise the PayPass kernel is aborted.
     */
    public void abortPayPass() {
        if (EmvApi.g_CardInterfaceType == 2) {
            MirApiJni.NativeAbortMir();
        } else if (EmvApi.isQpboc == true) {
            UROPElibJni.PIccClose();
        } else {
            PayPassApiJni.NativeAbortPayPass();
        }
    }

    /**
     * Kernel callback asking for a PIN with the given length bounds and display text. It only
     * forwards to the listener, and the PIN comes back later through importPin.
     */
    @Override
    public void requestImportPin(int minLen, int maxLen, String display) {
        LOG.i("emvlog", "requestImportPin");
        if (mPayPassListener != null) {
            mPayPassListener.onNFCrequestImportPin(minLen, maxLen, display);
        }
    }

    /**
     * Re-raises the PIN request with zero bounds and display "0", through the same listener path
     * as a kernel request.
     */
    public void ProcOnlinePinAgain() {
        LOG.i("emvlog", "paypass ProcOnlinePinAgain");
        requestImportPin(0, 0, "0");
    }

    /**
     * Hands the PIN text to the kernel and returns true only on a 0 result. A null or empty PIN
     * returns false at once. Interface type 1 goes to PayPass, and every other value, including 0
     * and 2, goes to Mir. The length passed is the character count, which equals the byte count
     * for digit PINs.
     */
    public boolean importPin(String strPin) {
        if (TextUtils.isEmpty(strPin)) {
            return false;
        }
        int iRet = -1;
        LOG.d("emvlog", "g_CardInterfaceType=" + EmvApi.g_CardInterfaceType);
        if (EmvApi.g_CardInterfaceType == 1) {
            iRet = PayPassApiJni.NativeImportPin(strPin.getBytes(), strPin.length());
        } else {
            iRet = MirApiJni.NativeImportPin(strPin.getBytes(), strPin.length());
        }
        if (iRet != 0) {
            return false;
        }
        return true;
    }

    /**
     * The pin argument is not used. Finishing PIN entry here only pushes the current card data to
     * the listener through returnNfcCardData.
     */
    public void sendPinEntryResult(String pin) {
        returnNfcCardData();
    }

    /**
     * Accepts the confirmation without passing b anywhere and reports success.
     */
    public boolean importMsgConfirmRes(boolean b) {
        return true;
    }

    /**
     * Cancels PIN entry. Three conditions must all hold for the kernel to be aborted outright:
     * interface type 1, a tag 40746 value of "0D" in any case, and PayPass reporting
     * IsRupayLegacyMode as 1. In every other case the listener receives TERMINATE through
     * onTransResult(3), and the kernel is not told.
     */
    public void cancelPinEntry() {
        LOG.i("emvlog", "paypass cancelPinEntry");
        if (EmvApi.g_CardInterfaceType == 1
                && "0D".equalsIgnoreCase(GetEmvCLTagValue(40746))
                && PayPassApiJni.IsRupayLegacyMode() == 1) {
            abortPayPass();
        } else {
            onTransResult((byte) 3);
        }
    }

    /**
     * Passes the host response to the kernel for the current interface: 1 selects PayPass, and
     * anything else selects Mir. isSuccess must not be null, because it is unboxed. The ARPC text
     * is sent as its character bytes, so "3030" becomes four bytes 33 30 33 30, while scriptResult
     * is hex-decoded, so "3030" becomes two bytes 30 30. A null or empty argument is sent as a
     * null array with length 0.
     */
    public void importOnlineResp(Boolean isSuccess, String ARPC, String scriptResult) {

        boolean Success = isSuccess.booleanValue();
        byte[] byARPC = null;
        int iARPCLen = 0;
        byte[] byScriptResult = null;
        int iScriptResultLen = 0;

        if (!TextUtils.isEmpty(ARPC)) {
            byARPC = ARPC.getBytes();
            iARPCLen = byARPC.length;
        }
        if (!TextUtils.isEmpty(scriptResult)) {
            byScriptResult = Funs.StrToHexByte(scriptResult);
            iScriptResultLen = byScriptResult.length;
        }
        // The success flag reaches the kernel as 1 or 0; the rest of the call is identical in both
        // branches.
        if (Success == true) {
            if (EmvApi.g_CardInterfaceType == 1) {
                PayPassApiJni.NativeImportOnlineResp(1, byARPC, iARPCLen, byScriptResult,
                        iScriptResultLen);
            } else {
                MirApiJni.NativeImportOnlineResp(1, byARPC, iARPCLen, byScriptResult,
                        iScriptResultLen);
            }
        } else {
            if (EmvApi.g_CardInterfaceType == 1) {
                PayPassApiJni.NativeImportOnlineResp(0, byARPC, iARPCLen, byScriptResult,
                        iScriptResultLen);
            } else {
                MirApiJni.NativeImportOnlineResp(0, byARPC, iARPCLen, byScriptResult,
                        iScriptResultLen);
            }
        }
    }

    /**
     * Kernel error callback. Codes 0 to 9 map to NfcErrMessageID values and others stay UNKNOW.
     * Codes 9 and 10 hand the card to another kernel and report nothing. Code 6 may trigger
     * fallback, and every remaining code is forwarded as an error only, without ending the
     * transaction.
     */
    @Override
    public void onErrorInfor(int iError, String strErrInfo) {
        ContantPara.NfcErrMessageID errCode = ContantPara.NfcErrMessageID.UNKNOW;
        switch (iError) {
            case 0:
                errCode = ContantPara.NfcErrMessageID.ERR_LOAD_CALLBACK;
                break;
            case 1:
                errCode = ContantPara.NfcErrMessageID.ICS_PARAM_NOT_FIND;
                break;
            case 2:
                errCode = ContantPara.NfcErrMessageID.KERNEL_ERR;
                break;
            case 3:
                errCode = ContantPara.NfcErrMessageID.ERR_PIN_LENTH;
                break;
            case 4:
                errCode = ContantPara.NfcErrMessageID.ERR_MULT_CARD;
                break;
            case 5:
                errCode = ContantPara.NfcErrMessageID.ERR_CHECK_CARD;
                break;
            case 6:
                errCode = ContantPara.NfcErrMessageID.AID_PARAM_NOT_FIND;
                break;
            case 7:
                errCode = ContantPara.NfcErrMessageID.CAPK_PARAM_NOT_FIND;
                break;
            case 8:
                errCode = ContantPara.NfcErrMessageID.GET_KERNEL_DATA_FAILED;
                break;
            case 9:
                errCode = ContantPara.NfcErrMessageID.QPBOC_APPLICATION;
                break;
            default:
                break;
        }
        // Code 9 moves to EmvApi.startQpboc on a new thread, so the native callback returns before
        // the next flow starts. It marks supportQPBOC in the shared option table and passes
        // strErrInfo on unchanged. mEmvApi must be set, which only the EmvApi constructor does.
        if (iError == 9) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mEmvTransParams.put("supportQPBOC", true);
                    mEmvApi.startQpboc(strErrInfo, mEmvTransParams);
                }
            }).start();
            return;
        } else if (iError == 10) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MirApiJni.setPayPassListener(PayPassApi.this);
                    EmvApi.isQpboc = false;
                    iRet = MirApiJni.NativeInitialKernel();
                    LOG.d("emvlog", "MirApiJni.NativeInitialKernel() ret=" + iRet);
                    if (iRet < 0) {
                        return;
                    }
                    LOG.d("emvlog", "NativeProcessMirKernel start");
                    EmvApi.g_CardInterfaceType = 2;
                    MirApiJni.NativeSetMirPPSE(Funs.StrToHexByte(strErrInfo), strErrInfo.length() / 2);
                    // Reuses the PayPassTransData saved by processPayPassKernel, so the amount,
                    // currency and transaction type match the PayPass attempt that produced this
                    // code.
                    MirApiJni.NativeProcessMirKernel(mTransParam.getbTranstype(),
                            mTransParam.getTransCurrCode(), mTransParam.getlAmount(),
                            mTransParam.getlAountBack(), mTransParam.getbForceInputPin(),
                            mTransParam.getBalanceBeforeGac(), mTransParam.getBalanceAferGac(),
                            mTransParam.getTransCategoryCode(), mTransParam.getTransCurrExp());
                }
            }).start();
            return;
        } else if (iError == 6) {
            G_POSEntryMode = "80";
            Hashtable<String, String> cardInfoMap = new Hashtable<String, String>();
            cardInfoMap.put("POSEntryMode", G_POSEntryMode);
            cardInfoMap.put("FallbackType", "NOT_SUPPORT_AID");
            if (G_FallbackSwitch == 1) {
                mPayPassListener.onReturnCheckCardResult(
                        ContantPara.CheckCardResult.NEED_FALLBACK,
                        cardInfoMap);
                return;
            }
            if (mPayPassListener != null) {
                mPayPassListener.onNFCErrorInfor(errCode, strErrInfo);
            }
            // Without fallback the listener first gets the error and then, 500 ms later on the
            // same thread, a TERMINATE result, so the two arrive as separate events in a fixed
            // order.
            Funs.SleepMS(500);
            if (mPayPassListener != null) {
                mPayPassListener.onNFCTransResult(ContantPara.NfcTransResult.TERMINATE);
            }
        } else if (mPayPassListener != null) {
            mPayPassListener.onNFCErrorInfor(errCode, strErrInfo);
        }
    }

    /**
     * Maps kernel result codes 1 to 9 to NfcTransResult. Any other value, including 0, stays
     * DECLINE_OFFLINE.
     */
    @Override
    public void onTransResult(byte result) {
        ContantPara.NfcTransResult transResult = ContantPara.NfcTransResult.DECLINE_OFFLINE;
        switch (result) {
            case 1:
                transResult = ContantPara.NfcTransResult.ONLINE_APPROVAL;
                break;
            case 2:
                transResult = ContantPara.NfcTransResult.DECLINE_ONLINE;
                break;
            case 3:
                transResult = ContantPara.NfcTransResult.TERMINATE;
                break;
            case 4:
                transResult = ContantPara.NfcTransResult.OFFLINE_APPROVAL;
                break;
            case 5:
                transResult = ContantPara.NfcTransResult.OTHER_INTERFACES;
                break;
            case 6:
                transResult = ContantPara.NfcTransResult.RETRY;
                break;
            case 7:
                transResult = ContantPara.NfcTransResult.CARD_REMOVED;
                break;
            case 8:
                transResult = ContantPara.NfcTransResult.ISSUER_SCRIPT_UPDATE_SUCCESSFUL;
                break;
            case 9:
                transResult = ContantPara.NfcTransResult.ISSUER_SCRIPT_UPDATE_FAILED;
                break;
        }

        // An offline approval outside isQpboc mode pushes the card data to the listener before the
        // result is reported, so the data is already there when the approval arrives. In isQpboc
        // mode no card data is sent here.
        if (transResult == ContantPara.NfcTransResult.OFFLINE_APPROVAL) {
            if (EmvApi.isQpboc == false) {
                returnNfcCardData();
            }
        }

        if (mPayPassListener != null) {
            LOG.d("emvlog", "onTransResult result=" + transResult);
            mPayPassListener.onNFCTransResult(transResult);
        }

    }

    /**
     * Kernel callback that carries both display tips and check-card events. Codes 0 to 10 map to
     * NfcTipMessageID and end in onNFCrequestTipsConfirm. Codes 11 to 19 are card-read events that
     * each report through onReturnCheckCardResult or onRequestSetAmount and return early. Other
     * codes reach onNFCrequestTipsConfirm as UNKNOW.
     */
    @Override
    public void requestTipsConfirm(int arg0, String curErrorMessage) {

        ContantPara.NfcTipMessageID curMessageId = ContantPara.NfcTipMessageID.UNKNOW;

        Hashtable<String, String> cardInfoMap = new Hashtable<String, String>();

        // The fallback and swipe settings are reset and then reloaded from mEmvTransParams on
        // every call, so edits to the table take effect at the next callback. The table must have
        // been set through setTransParams.
        G_FallbackSwitch = 0;
        G_IsEncMagStripe = 0;
        NeedFallBackTryTimes = 3;
        G_MSRKeyIndex = 1;

        switch (arg0) {
            case 0:
                curMessageId = ContantPara.NfcTipMessageID.PLS_REMOVE_CARD;
                break;
            case 1:
                curMessageId = ContantPara.NfcTipMessageID.PLS_USE_CONTACT_IC_CARD;
                break;
            case 2:
                curMessageId = ContantPara.NfcTipMessageID.NEED_SIGNATURE;
                break;
            case 3:
                curMessageId = ContantPara.NfcTipMessageID.END_APPLICATION;
                break;
            case 4:
                curMessageId = ContantPara.NfcTipMessageID.SEE_PHONE_REMOVE_AND_PRESENT_CARD;
                break;
            case 5:
                curMessageId = ContantPara.NfcTipMessageID.DISPLAY_BALANCE;
                break;
            case 6:
                curMessageId = ContantPara.NfcTipMessageID.CARD_READ_OK;
                break;
            case 7:
                curMessageId = ContantPara.NfcTipMessageID.PLS_SECOND_TAP_CARD;
                break;
            case 8:
                curMessageId = ContantPara.NfcTipMessageID.APPLICATION_BLOCKED;
                break;
            case 9:
                curMessageId = ContantPara.NfcTipMessageID.TRY_AGAIN_RESENT_CARD;
                break;
            case 10:
                curMessageId = ContantPara.NfcTipMessageID.USE_MAG_STRIPE;
                break;
            default:
                break;
        }
        // Only the exact text "1" enables fallback or encrypted swipe output. Any other value,
        // such as "true", leaves them off.
        if (mEmvTransParams.containsKey("FallbackSwitch")) {
            if (mEmvTransParams.get("FallbackSwitch").toString().equals("1")) {
                G_FallbackSwitch = 1;
            }
        }
        if (mEmvTransParams.containsKey("enableEncMagStripe")) {
            if (mEmvTransParams.get("enableEncMagStripe").toString().equals("1")) {
                G_IsEncMagStripe = 1;
            }
        }

        if (mEmvTransParams.containsKey("MSRKeyIndex")) {
            // MSRKeyIndex must parse as an integer, or Integer.valueOf throws. Values from 0 to 4
            // are kept and any other value becomes 1, so "7" selects key index 1.
            G_MSRKeyIndex = Integer
                    .valueOf(mEmvTransParams.get("MSRKeyIndex").toString());
            if ((G_MSRKeyIndex < 0) || (G_MSRKeyIndex > 4)) {
                G_MSRKeyIndex = 1;
            }
        }
        LOG.d("emvlog", "G_MSRKeyInex:" + G_MSRKeyIndex);

        // Without the key the default of 3 applies, but the retry limits in the swipe and code 15
        // branches are honoured only when the key is present.
        if (mEmvTransParams.containsKey("NeedFallBackTryTimes")) {
            NeedFallBackTryTimes = Integer
                    .valueOf(mEmvTransParams.get("NeedFallBackTryTimes").toString());
        } else {
            NeedFallBackTryTimes = 3;
        }
        LOG.d("emvlog", "NeedFallBackTryTimes:" + NeedFallBackTryTimes);
        // Code 11 means a chip card was inserted. The POS entry mode is set to "05", INSERTED_CARD
        // is reported, the interface type becomes 0, the fallback counter is reset, and contact
        // EMV starts through mEmvApi on a new thread, so this callback returns first.
        if (arg0 == 11) {
            G_POSEntryMode = "05";
            cardInfoMap.put("POSEntryMode", G_POSEntryMode);
            mPayPassListener.onReturnCheckCardResult(ContantPara.CheckCardResult.INSERTED_CARD,
                    cardInfoMap);
            EmvApi.g_CardInterfaceType = 0;
            EmvApi.icoutMG = 0;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    mEmvApi.startEmv(mEmvTransParams);
                }
            }).start();
            return;
        } else if (arg0 == 12) {
            byte[] byTrackData;
            int iTrackLen;
            byTrackData = Funs.StrToHexByte(curErrorMessage);
            iTrackLen = byTrackData.length;
            byte[] byStripInfo = null;
            boolean bErrorData = true;
            String strCardNo1 = "";
            int iCardNoLen = 0;
            String strExpiredDate = "";
            String strServiceCode = "";

            byte[] byChipFlag = new byte[2];

            byte[] byCardNo = new byte[25];

            String strTrack2 = "";
            // With DisableCheckMSRFormat set to "1", the whole track buffer is returned as
            // upper-case hex under StripInfo with no card number or format checks. The POS entry
            // mode "02" is kept only in G_POSEntryMode and not put in the sent table.
            if (mEmvTransParams.containsKey("DisableCheckMSRFormat")) {
                String str_DisableCheckMSRFormat = mEmvTransParams.get("DisableCheckMSRFormat")
                        .toString();
                LOG.d("emvlog", "DisableCheckMSRFormat:"
                        + str_DisableCheckMSRFormat);
                if (str_DisableCheckMSRFormat != null) {
                    if (str_DisableCheckMSRFormat.equals("1")) {
                        Hashtable<String, String> MagHashtable = new Hashtable<String, String>();
                        strCardNo1 = Funs.bytes2HexString(byTrackData, iTrackLen);
                        strCardNo1 = strCardNo1.toUpperCase();
                        MagHashtable.put("StripInfo", strCardNo1);
                        G_POSEntryMode = "02";
                        cardInfoMap.put("POSEntryMode", G_POSEntryMode);
                        mPayPassListener.onReturnCheckCardResult(ContantPara.CheckCardResult.MSR,
                                MagHashtable);
                        return;
                    }
                }
            }
            // Without a D2 element the swipe is rejected as BAD_SWIPE before any offset is read.
            if (Funs.TLV_Find("D2", curErrorMessage).equals("")) {
                bErrorData = false;
                LOG.d("emvlog", "Not Found TRACK2");
                Hashtable<String, String> MagHashtable = new Hashtable<String, String>();
                mPayPassListener.onReturnCheckCardResult(
                        ContantPara.CheckCardResult.BAD_SWIPE,
                        MagHashtable);
                return;
            }

            // Tracks of 9 bytes or fewer skip the card number search and are rejected below.
            // Despite its name, bErrorData ends up true only when a plausible card number was
            // found.
            if (iTrackLen > 9) {
                // the card number starts at byTrackData[1] + 4 and ends at the first '='
                byte byCardNoOffset = byTrackData[1];
                bErrorData = false;
                // Searches for '=' starting one byte past the card number start, for at most 23
                // lengths, and stays inside the buffer. A negative byte at index 1 (0x80 or above)
                // skips the search entirely. For example, with byTrackData[1] equal to 0 and '='
                // at index 20, iCardNoLen ends at 16, which is over 11, so the number is accepted.
                // An '=' after 11 or fewer characters, or none at all, rejects the swipe.
                for (iCardNoLen = 1; ((byCardNoOffset >= 0) && (iCardNoLen < 24) && ((byCardNoOffset + 4 + iCardNoLen) <= (iTrackLen - 1))); iCardNoLen++) {
                    if (byTrackData[byCardNoOffset + 4 + iCardNoLen] == '=') {
                        if (iCardNoLen > 11) {
                            bErrorData = true;
                        }
                        break;
                    }
                }

                if (bErrorData == false) {
                    LOG.d("emvlog", "Not Found CARD NUMBER");
                    Hashtable<String, String> MagHashtable = new Hashtable<String, String>();
                    mPayPassListener.onReturnCheckCardResult(
                            ContantPara.CheckCardResult.BAD_SWIPE,
                            MagHashtable);
                    return;
                }

                // The '=' sits at offset plus 4 plus iCardNoLen. Five bytes further skips the '='
                // and four expiry digits to the first service-code digit, so '=' at index 20 puts
                // the flag at index 25.
                int iChipFlagPos = byCardNoOffset + 4 + iCardNoLen + 5;
                if (iChipFlagPos >= iTrackLen) {
                    LOG.d("emvlog", "Not Found SERVICE CODE");
                    Hashtable<String, String> MagHashtable = new Hashtable<String, String>();
                    mPayPassListener.onReturnCheckCardResult(
                            ContantPara.CheckCardResult.BAD_SWIPE,
                            MagHashtable);
                    return;
                }

                byChipFlag[0] = byTrackData[iChipFlagPos];

                // The card number goes into a zero-filled 25-byte buffer. trim() later strips the
                // trailing NUL characters, because they sort below the space character.
                System.arraycopy(byTrackData, byCardNoOffset + 4, byCardNo, 0, iCardNoLen);
            } else {
                bErrorData = false;
            }

            // Even with a card number, tracks shorter than 16 bytes are rejected. This test also
            // catches the 9-bytes-or-fewer branch above.
            if (iTrackLen < 16 || bErrorData == false) {
                Hashtable<String, String> MagHashtable = new Hashtable<String, String>();
                mPayPassListener.onReturnCheckCardResult(
                        ContantPara.CheckCardResult.BAD_SWIPE,
                        MagHashtable);
                return;
            }

            // Chip-card check, run only when FallbackSwitch is on or a NeedFallBackTryTimes key
            // exists. A first service-code digit of '2' or '6' outside fallback mode ("80") counts
            // a swipe in EmvApi.icoutMG and asks for the chip with USE_ICC_CARD. With the key
            // present and NeedFallBackTryTimes 3, swipes 1 to 3 get USE_ICC_CARD and the 4th
            // resets the counter and is accepted. Without the key, such swipes are refused every
            // time.
            if (((G_FallbackSwitch == 1) || (mEmvTransParams.containsKey("NeedFallBackTryTimes")))) {
                if (((byChipFlag[0] == 0x32) || (byChipFlag[0] == 0x36)) && !G_POSEntryMode.equals("80")) {
                    cardInfoMap.put("POSEntryMode", G_POSEntryMode);
                    EmvApi.icoutMG++;
                    LOG.i("emvlog", "(FallbackSwitch==0)&&(chipTag[0] == '2' || chipTag[0] == '6') icoutMG:"
                            + EmvApi.icoutMG);
                    if (mEmvTransParams.containsKey("NeedFallBackTryTimes")
                            && EmvApi.icoutMG > NeedFallBackTryTimes) {
                        EmvApi.icoutMG = 0;
                    } else {
                        mPayPassListener.onReturnCheckCardResult(
                                ContantPara.CheckCardResult.USE_ICC_CARD,
                                cardInfoMap);
                        return;
                    }
                }
            }

            // A swipe is reported with POS entry mode "02" unless the mode is already "80" with
            // FallbackSwitch on, in which case the fallback mode "80" is kept.
            if (!G_POSEntryMode.equals("80")) {
                G_POSEntryMode = "02";
            } else if (G_FallbackSwitch == 0) {
                G_POSEntryMode = "02";
            }

            Hashtable<String, String> MagHashtable = new Hashtable<String, String>();
            // Encrypted swipe output. D2 is hex-decoded to text, and the four characters after '='
            // become ExpiredDate and the next three ServiceCode, so "...=2512201..." gives "2512"
            // and "201". Without an '=' both are empty. The substrings need at least seven
            // characters after the '='.
            if (G_IsEncMagStripe == 1) {
                String strTrackHex = Funs.bytes2HexString(byTrackData, iTrackLen).toUpperCase();
                strTrack2 = Funs.TLV_Find("D2", strTrackHex);
                if (strTrack2.equals("")) {
                    strTrack2 = "";
                } else {
                    strTrack2 = new String(Funs.StrToHexByte(strTrack2));
                }

                int iSplitPtr = strTrack2.indexOf("=");
                if (iSplitPtr != -1) {
                    strExpiredDate = strTrack2.substring(iSplitPtr + 1, iSplitPtr + 1 + 4);
                    strServiceCode = strTrack2.substring(iSplitPtr + 1 + 4, iSplitPtr + 1 + 4 + 3);
                } else {
                    strExpiredDate = "";
                    strServiceCode = "";
                }

                // The plaintext is three TLV elements in a fixed order: tag 56 holds D1 between a
                // fixed prefix and suffix byte, tag 57 holds D2 likewise, and tag 58 holds D3
                // unchanged. A missing track becomes an empty element such as "5600", so the
                // three-element layout is always kept.
                String strField56Data = "";
                strCardNo1 = Funs.TLV_Find("D1", strTrackHex);
                if (strCardNo1.equals("")) {
                    strField56Data = "5600";
                } else {
                    strCardNo1 = "25" + strCardNo1 + "3F";
                    strField56Data = Funs.New_TLV("56", strCardNo1);
                }

                String strField57Data = "";
                strCardNo1 = Funs.TLV_Find("D2", strTrackHex);
                if (strCardNo1.equals("")) {
                    strField57Data = "5700";
                } else {
                    strCardNo1 = "3B" + strCardNo1 + "3F";
                    strField57Data = Funs.New_TLV("57", strCardNo1);
                }

                String strField58Data = "";
                strCardNo1 = Funs.TLV_Find("D3", strTrackHex);
                if (strCardNo1.equals("")) {
                    strField58Data = "5800";
                } else {
                    strField58Data = Funs.New_TLV("58", strCardNo1);
                }

                strCardNo1 = strField56Data + strField57Data + strField58Data;

                int[] iPlainLen = new int[2];
                byStripInfo = new byte[200];
                int[] iStripInfoLen = new int[2];
                int iResult = -1;
                byte[] byKSN = new byte[20];
                int[] byKSNLen = new int[2];

                byte[] byPlainData = Funs.StrToHexByte(strCardNo1);
                iPlainLen[0] = byPlainData.length;
                // The concatenated elements are encrypted through the PIN pad with key index
                // G_MSRKeyIndex. The ciphertext length comes back in iStripInfoLen[0] and the KSN
                // in byKSN.
                iResult = PinPadProviderImpl.getInstance().encryptWithPEK(3,
                        G_MSRKeyIndex,
                        byPlainData, iPlainLen[0],
                        byStripInfo, iStripInfoLen,
                        byKSN, byKSNLen);
                LOG.i("emvlog", "encryptWithPEK ret:" + iResult);

                // An encryption failure is reported as BAD_SWIPE with an empty table, so no
                // plaintext track data leaves this branch.
                if (iResult != 0) {
                    mPayPassListener.onReturnCheckCardResult(
                            ContantPara.CheckCardResult.BAD_SWIPE,
                            MagHashtable);
                    return;
                }

                strCardNo1 = Funs.bytes2HexString(byStripInfo, iStripInfoLen[0]);
                strCardNo1 = strCardNo1.toUpperCase();
                MagHashtable.put("StripInfo", strCardNo1);
                MagHashtable.put("CardNo", new String(byCardNo).trim());
                MagHashtable.put("ServiceCode", strServiceCode);
                MagHashtable.put("ExpiredDate", strExpiredDate);
                // The KSN is always taken as the first 10 bytes of its buffer; the length the PIN
                // pad reports is not consulted.
                MagHashtable.put("KSN", Funs.bytes2HexString(byKSN, 10));

            } else {
                // Without encryption the listener receives the whole track buffer as upper-case
                // hex plus the card number found above.
                strCardNo1 = Funs.bytes2HexString(byTrackData, iTrackLen);
                strCardNo1 = strCardNo1.toUpperCase();
                MagHashtable.put("StripInfo", strCardNo1);
                MagHashtable.put("CardNo", new String(byCardNo).trim());
            }
            MagHashtable.put("POSEntryMode", G_POSEntryMode);
            mPayPassListener.onReturnCheckCardResult(ContantPara.CheckCardResult.MSR,
                    MagHashtable);
            // After a swipe is reported the mode is set back to "02", so a following event starts
            // from the swipe value instead of an earlier fallback "80".
            G_POSEntryMode = "02";
            return;
        } else if (arg0 == 13) {
            Hashtable<String, String> MagHashtable = new Hashtable<String, String>();
            mPayPassListener.onReturnCheckCardResult(
                    ContantPara.CheckCardResult.TIMEOUT,
                    MagHashtable);
            return;
        } else if (arg0 == 14) {
            Hashtable<String, String> MagHashtable = new Hashtable<String, String>();
            mPayPassListener.onReturnCheckCardResult(
                    ContantPara.CheckCardResult.CANCEL,
                    MagHashtable);
            return;
        } else if (arg0 == 15) {
            G_POSEntryMode = "80";
            cardInfoMap.put("POSEntryMode", G_POSEntryMode);
            cardInfoMap.put("FallbackType", "NOT_ICC");
            if (G_FallbackSwitch == 1) {
                mPayPassListener.onReturnCheckCardResult(
                        ContantPara.CheckCardResult.NEED_FALLBACK,
                        cardInfoMap);
                return;
            }
            EmvApi.icoutMG++;
            if (mEmvTransParams.containsKey("NeedFallBackTryTimes")
                    && EmvApi.icoutMG > NeedFallBackTryTimes) {
                EmvApi.icoutMG = 0;
                mPayPassListener.onReturnCheckCardResult(
                        ContantPara.CheckCardResult.NEED_FALLBACK,
                        cardInfoMap);
                return;
            }
            mPayPassListener.onReturnCheckCardResult(
                    ContantPara.CheckCardResult.NOT_ICC,
                    cardInfoMap);
            return;
        } else if (arg0 == 16) {
            G_POSEntryMode = "07";
            cardInfoMap.put("POSEntryMode", G_POSEntryMode);
            mPayPassListener.onReturnCheckCardResult(
                    ContantPara.CheckCardResult.TAP_CARD_DETECTED,
                    cardInfoMap);
            EmvApi.g_CardInterfaceType = 1;
            EmvApi.icoutMG = 0;
            return;
        } else if (arg0 == 17) {
            EmvApi.icoutMG = 0;
            mPayPassListener.onReturnCheckCardResult(
                    ContantPara.CheckCardResult.MULT_CARD,
                    cardInfoMap);
            return;
        } else if (arg0 == 18) {
            EmvApi.icoutMG = 0;
            mPayPassListener.onReturnCheckCardResult(
                    ContantPara.CheckCardResult.NO_CARD,
                    cardInfoMap);
            return;
        } else if (arg0 == 19) {
            mPayPassListener.onRequestSetAmount();
            return;
        }

        // Display tips, including unknown codes, are forwarded with the kernel's message text.
        if (this.mPayPassListener != null) {
            this.mPayPassListener.onNFCrequestTipsConfirm(curMessageId, curErrorMessage);
        }
    }

    /**
     * Kernel request to go online. The card data is sent first, through returnNfcCardData for the
     * contactless kernels or returnUPINfcCardData in isQpboc mode, so the listener already holds
     * it when onNFCrequestOnline arrives. The "online pin" type stops the isQpboc path from also
     * raising a remove-card tip.
     */
    @Override
    public void onRequestOnline() {
        LOG.d("emvlog", "onRequestOnline isQpboc=" + EmvApi.isQpboc);
        if (EmvApi.isQpboc == false) {
            returnNfcCardData();
        } else {
            returnUPINfcCardData("online pin");
        }
        if (mPayPassListener != null) {
            mPayPassListener.onNFCrequestOnline();
        }
    }

    /**
     * Single delivery point for card data tables, shared by returnNfcCardData,
     * returnUPINfcCardData and readKernelDataFormat1.
     */
    public void onReturnNfcCardData(Hashtable<String, String> cardInfoMap) {
        if (mPayPassListener != null) {
            mPayPassListener.onReturnNfcCardData(cardInfoMap);
        }
    }

    /**
     * Builds EMVDATA in the same tag, length and value hex layout as returnNfcCardData, from its
     * own shorter tag list, but always reads from PayPassApiJni. It then fetches the encrypted
     * track and KSN into a table that is not passed to the listener. The return value is -1 when
     * no tag and no 9F1E value were found, and 0 otherwise.
     */
    private int returnOnlineCardData(EmvListener mPayPassListener) {
        byte[] tags = {
                (byte) 0x9F, 0x02, (byte) 0x9F, 0x03, (byte) 0x9F, 0x26, 0x5F, 0x24,
                (byte) 0x82, 0x50, 0x5F, 0x34, (byte) 0x9F, 0x36, (byte) 0x9F, 0x07,
                (byte) 0x9F, 0x09, (byte) 0x9F, 0x27, (byte) 0x9F, 0x34, (byte) 0x84,
                (byte) 0x9F, 0x10, (byte) 0x9F, 0x33, (byte) 0x9F, 0x1A, (byte) 0x9F,
                0x35, (byte) 0x95, (byte) 0x9F, 0x53, 0x5F, 0x2A, (byte) 0x9A, (byte) 0x9C,
                (byte) 0x9F, 0x37, (byte) 0x9F, 0x41, (byte) 0x9F, 0x63, (byte) 0x98, 0x4F,
                0x5F, 0x20, (byte) 0x9F, 0x1D, (byte) 0x9F, 0x6E, (byte) 0x9F, 0x24, (byte) 0xDF,
                0x7C, (byte) 0x9F, 0x06
        };
        LOG.i("emvlog", "returnOnlineCardData----");
        byte[] byCardInfo = new byte[1024];
        byte[] byTag = new byte[10];
        byte[] byTagAsc = new byte[10];
        byte[] byLen = new byte[10];
        byte[] byVaule = new byte[256];
        byte[] byValueAsc = new byte[256 * 2];

        int iCardInfoPoint = 0;
        int[] iTag = new int[58];

        // Decodes the tag byte list into tag numbers. A -1 result from byteToInt makes the loop
        // below run zero times.
        int tagLen = byteToInt(tags, iTag);

        for (int i = 0; i < tagLen; i++) {
            byte[] temp = new byte[256];
            int iResult = PayPassApiJni.NativeGetTagValue(iTag[i], temp);
            if (iResult > 0 && iResult < 256) {
                // Two-byte tags are written as four hex digits and one-byte tags as two, so 0x9F02
                // gives "9F02" and 0x82 gives "82". The BcdToAsc count is in digits, two per byte.
                if (iTag[i] > 255) {
                    byTag[0] = (byte) ((iTag[i] >> 8) & 0xff);
                    byTag[1] = (byte) (iTag[i] & 0xff);
                    Funs.BcdToAsc(byTagAsc, byTag, 4);
                    System.arraycopy(byTagAsc, 0, byCardInfo, iCardInfoPoint, 4);
                    iCardInfoPoint += 4;
                } else {
                    byTag[0] = (byte) (iTag[i] & 0xff);
                    Funs.BcdToAsc(byTagAsc, byTag, 2);
                    System.arraycopy(byTagAsc, 0, byCardInfo, iCardInfoPoint, 2);
                    iCardInfoPoint += 2;
                }
                // The length is one byte as two hex digits, so a 6-byte 9F02 value gives "9F0206"
                // followed by 12 value digits.
                byLen[0] = (byte) (iResult & 0xff);
                Funs.BcdToAsc(byTagAsc, byLen, 2);
                System.arraycopy(byTagAsc, 0, byCardInfo, iCardInfoPoint, 2);
                iCardInfoPoint += 2;

                System.arraycopy(temp, 0, byVaule, 0, iResult & 0xff);
                Funs.BcdToAsc(byValueAsc, byVaule, (iResult & 0xff) * 2);
                System.arraycopy(byValueAsc, 0, byCardInfo, iCardInfoPoint, (iResult & 0xff) * 2);

                iCardInfoPoint += (iResult & 0xff) * 2;
            }
        }

        byte[] temp = new byte[40];
        int iResult = UROPElibJni.CCgetIFD(temp);
        if (iResult > 0 && iResult < 256) {
            // The 9F1E header is written as three bytes, tag plus length, in one BcdToAsc call. An
            // 8-byte value gives "9F1E08" followed by 16 digits.
            byTag[0] = (byte) (0x9f);
            byTag[1] = (byte) (0x1e);
            byTag[2] = (byte) (iResult & 0xff);
            Funs.BcdToAsc(byTagAsc, byTag, 6);
            System.arraycopy(byTagAsc, 0, byCardInfo, iCardInfoPoint, 6);
            iCardInfoPoint += 6;

            System.arraycopy(temp, 0, byVaule, 0, iResult & 0xff);
            Funs.BcdToAsc(byValueAsc, byVaule, (iResult & 0xff) * 2);
            System.arraycopy(byValueAsc, 0, byCardInfo, iCardInfoPoint, (iResult & 0xff) * 2);
            iCardInfoPoint += (iResult & 0xff) * 2;
        }

        if (iCardInfoPoint == 0) {
            return -1;
        }
        byte[] bytrackinfo = new byte[200];
        String strCardNo = "";
        byte[] bykSN = new byte[20];
        int[] iLen = new int[2];

        PayPassApiJni.NativeGetEncryptEmvTrack(bytrackinfo, iLen, bykSN);

        // The buffer is decoded as a whole and then cut to the written length, which drops the
        // unused zero bytes after the data.
        strCardNo = new String(byCardInfo);
        strCardNo = strCardNo.substring(0, iCardInfoPoint);

        Hashtable<String, String> cardInfoMap = new Hashtable<String, String>();
        cardInfoMap.put("EMVDATA", strCardNo);

        cardInfoMap.put("KSN", Funs.bytes2HexString(bykSN, 10));
        cardInfoMap.put("TRACKDATA", Funs.bytes2HexString(bytrackinfo, iLen[0]));
        LOG.i("emvlog", "onNFCrequestOnline");

        return 0;
    }

    /**
     * Writes binary TLV for each requested tag into byData and returns the number of bytes
     * written. The tags in byTagSeek are decoded by byteToInt and read from MirApiJni on interface
     * 2, otherwise from PayPassApiJni. Tags with no value are skipped. The caller must size byData
     * for every value found, with up to 255 value bytes plus tag and length bytes per tag. A
     * byteToInt error gives 0.
     */
    public int readKernelData(byte[] byTagSeek, byte[] byData) {
        int iTagLength = byTagSeek.length;
        int[] iTag = new int[iTagLength];
        int iDataPoint = 0;

        iTagLength = byteToInt(byTagSeek, iTag);
        for (int i = 0; i < iTagLength; i++) {
            byte[] temp = new byte[256];
            int iResult;
            if (EmvApi.g_CardInterfaceType == 2) {
                iResult = MirApiJni.NativeGetTagValue(iTag[i], temp);
            } else {
                iResult = PayPassApiJni.NativeGetTagValue(iTag[i], temp);
            }
            if (iResult > 0 && iResult < 256) {
                // Leading zero bytes of the tag number are not written. For 0x9F02, shifts of 24
                // and 16 give 0 and are skipped, a shift of 8 writes 9F, and the low byte 02
                // follows below, giving 9F 02.
                for (int iShift = 24; iShift > 0; iShift -= 8) {
                    if ((iTag[i] >>> iShift) != 0) {
                        byData[iDataPoint++] = (byte) ((iTag[i] >>> iShift) & 0xff);
                    }
                }
                byData[iDataPoint++] = (byte) (iTag[i] & 0xff);

                // The length is a single byte, valid because only lengths 1 to 255 pass the check
                // above.
                byData[iDataPoint++] = (byte) (iResult & 0xff);

                System.arraycopy(temp, 0, byData, iDataPoint, (iResult & 0xff));
                iDataPoint += (iResult & 0xff);
            }
        }
        return iDataPoint;
    }

    // splits a byte list of BER tags into tag numbers; returns the count or -1
    private static int byteToInt(byte[] byTag, int[] iTag) {
        int Result = 0;
        int i = 0;
        while (i < byTag.length) {
            int value = 0;
            if ((byTag[i] & 0x1f) == 0x1f) {
                int iloop = 0;
                while (true) {
                    value = (value | (byTag[i] & 0xff)) << 8;
                    i++;
                    if (++iloop == 4) {
                        return -1;
                    }
                    if ((byTag[i] & 0x80) != 0x80) {
                        break;
                    }
                }
            }
            iTag[Result++] = (byTag[i] & 0xff) | value;
            i++;
        }
        return Result;
    }

    /**
     * Builds "TTTT=value, " text for each found tag. One-byte tags are padded to four digits, so
     * 0x82 becomes "0082", three- and four-byte tags take six and eight digits, and tag 0x50 is
     * copied as text. The KSN is appended as 00C0 and the encrypted track as 00C2. KSN and track
     * are also sent to the listener. Returns null when no tag is found.
     */
    public String readKernelDataFormat1(byte[] byTagSeek) {
        byte[] byCardInfo = new byte[1024];
        byte[] byTag = new byte[10];
        byte[] byTagAsc = new byte[10];
        byte[] byVaule = new byte[256];
        byte[] byValueAsc = new byte[256 * 2];

        int iCardInfoPoint = 0;
        int[] iTag = new int[byTagSeek.length];

        int tagLen = byteToInt(byTagSeek, iTag);

        for (int i = 0; i < tagLen; i++) {
            byte[] temp = new byte[256];
            int iResult;
            // The tag source follows the interface type, but the KSN and track below always come
            // from PayPassApiJni.
            if (EmvApi.g_CardInterfaceType == 2) {
                iResult = MirApiJni.NativeGetTagValue(iTag[i], temp);
            } else {
                iResult = PayPassApiJni.NativeGetTagValue(iTag[i], temp);
            }
            if (iResult > 0 && iResult < 256) {
                int iTagBytes = 2;
                // Finds how many bytes the tag needs with a minimum of two. For 0x9F918401, a
                // shift of 16 is nonzero, giving 3, and a shift of 24 is also nonzero, giving 4,
                // so it prints as eight digits.
                while (iTagBytes < 4 && (iTag[i] >>> (8 * iTagBytes)) != 0) {
                    iTagBytes++;
                }
                for (int k = 0; k < iTagBytes; k++) {
                    byTag[k] = (byte) ((iTag[i] >>> (8 * (iTagBytes - 1 - k))) & 0xff);
                }
                Funs.BcdToAsc(byTagAsc, byTag, iTagBytes * 2);
                System.arraycopy(byTagAsc, 0, byCardInfo, iCardInfoPoint, iTagBytes * 2);
                iCardInfoPoint += iTagBytes * 2;
                // 0x3d is '=' and the pair below is ", ", so each entry reads like
                // "9F02=000000001000, " and the KSN entry appended later follows the last
                // separator.
                byCardInfo[iCardInfoPoint++] = 0x3d;
                System.arraycopy(temp, 0, byVaule, 0, iResult & 0xff);

                if (iTag[i] == 0x50) {
                    System.arraycopy(byVaule, 0, byCardInfo, iCardInfoPoint, (iResult & 0xff));
                    iCardInfoPoint += (iResult & 0xff);
                } else {
                    Funs.BcdToAsc(byValueAsc, byVaule, (iResult & 0xff) * 2);
                    System.arraycopy(byValueAsc, 0, byCardInfo, iCardInfoPoint, (iResult & 0xff) * 2);
                    iCardInfoPoint += (iResult & 0xff) * 2;
                }

                byCardInfo[iCardInfoPoint++] = 0x2c;
                byCardInfo[iCardInfoPoint++] = 0x20;

            }
        }
        if (iCardInfoPoint == 0) {
            return null;
        }


        byte[] bytrackinfo = new byte[200];
        String strCardNo = "";
        int[] ipoint = new int[2];
        byte[] bykSN = new byte[20];
        int[] iLen = new int[2];

        PayPassApiJni.NativeGetEncryptEmvTrack(bytrackinfo, iLen, bykSN);

        strCardNo = new String(byCardInfo);
        // ipoint[0] is never written, so the text starts at index 0 and is cut at the written
        // length.
        strCardNo = strCardNo.substring(ipoint[0], iCardInfoPoint);

        strCardNo = strCardNo + "00C0=" + Funs.bytes2HexString(bykSN, 10) + ", 00C2=" + Funs.bytes2HexString(bytrackinfo, iLen[0]);

        Hashtable<String, String> cardInfoMap = new Hashtable<String, String>();


        cardInfoMap.put("KSN", Funs.bytes2HexString(bykSN, 10));
        cardInfoMap.put("TRACKDATA", Funs.bytes2HexString(bytrackinfo, iLen[0]));
        // The KSN and track are also delivered to the listener, so a caller receives them both in
        // the returned string and through onReturnNfcCardData.
        onReturnNfcCardData(cardInfoMap);

        return strCardNo;
    }

    /**
     * Returns a table with EMVDATA, KSN and TRACKDATA built from a fixed tag list, the 9F1E value
     * and an encrypted track. In isQpboc mode the work goes to mEmvApi instead. Each entry reads
     * "TTTT=value, ", where every tag in this list is one or two bytes and so fits four digits,
     * with one-byte tags padded by 00. If no data is found, the track cannot be read, or the
     * encryption fails, an empty table is returned.
     */
    public Hashtable<String, String> getField55ForJIO(int keyIndex) {
        byte[] tags = {
                (byte) 0x9F, 0x02, (byte) 0x9F, 0x03, (byte) 0x9F, 0x26, 0x5F, 0x24,
                (byte) 0x82, 0x50, 0x5F, 0x34, (byte) 0x9F, 0x36, (byte) 0x9F, 0x07,
                (byte) 0x9F, 0x09, (byte) 0x9F, 0x27, (byte) 0x9F, 0x34, (byte) 0x84,
                (byte) 0x9F, 0x10, (byte) 0x9F, 0x33, (byte) 0x9F, 0x1A, (byte) 0x9F,
                0x35, (byte) 0x95, (byte) 0x9F, 0x53, 0x5F, 0x2A, (byte) 0x9A, (byte) 0x9C,
                (byte) 0x9F, 0x37, (byte) 0x9F, 0x41, (byte) 0x9F, 0x63, (byte) 0x98, 0x4F,
                0x5F, 0x20, (byte) 0x9F, 0x1D, (byte) 0x9F, 0x6E, (byte) 0x9F, 0x24, (byte) 0xDF,
                0x7C, (byte) 0x9F, 0x06, (byte) 0x9F, 0x11, (byte) 0x9F, 0x12, (byte) 0x9F, 0x19,
                (byte) 0x9F, 0x4C, (byte) 0x9F, 0x70, (byte) 0xDF, (byte) 0x70, (byte) 0xDF, (byte) 0x71, (byte) 0xDF, (byte) 0x74
        };
        LOG.i("nfclog", "getField55ForJIO----isQpboc:" + EmvApi.isQpboc);
        byte[] byCardInfo = new byte[1024];
        byte[] byTag = new byte[10];
        byte[] byTagAsc = new byte[10];
        byte[] byVaule = new byte[256];
        byte[] byValueAsc = new byte[256 * 2];
        byte[] bytrackinfo = new byte[200];
        int[] iLen = new int[2];
        byte[] byEncTrack = new byte[200];
        int[] iEncTrackLen = new int[2];
        byte[] byKSN = new byte[20];
        int[] iKSNLen = new int[2];
        Hashtable<String, String> cardInfoMap = new Hashtable<String, String>();
        if (EmvApi.isQpboc) {
            return mEmvApi.getField55ForJIO(keyIndex);
        }
        int[] iTag = new int[74];
        int tagLen = byteToInt(tags, iTag);
        int iCardInfoPoint = 0;
        int iResult = 0;
        for (int i = 0; i < tagLen; i++) {
            byte[] temp = new byte[256];
            // Tags are read only for interface types 1 and 2. With any other value nothing is
            // read, iResult stays 0, and only the 9F1E value can add data.
            if (EmvApi.g_CardInterfaceType == 1) {
                iResult = PayPassApiJni.NativeGetTagValue(iTag[i], temp);
            } else if (EmvApi.g_CardInterfaceType == 2) {
                iResult = MirApiJni.NativeGetTagValue(iTag[i], temp);
            }
            if (iResult > 0 && iResult < 256) {
                if (iTag[i] > 255) {
                    byTag[0] = (byte) ((iTag[i] >> 8) & 0xff);
                    byTag[1] = (byte) (iTag[i] & 0xff);
                } else {
                    byTag[0] = (byte) 0x00;
                    byTag[1] = (byte) (iTag[i] & 0xff);
                }
                Funs.BcdToAsc(byTagAsc, byTag, 4);
                System.arraycopy(byTagAsc, 0, byCardInfo, iCardInfoPoint, 4);
                byCardInfo[iCardInfoPoint + 4] = 0x3d;
                iCardInfoPoint += 5;
                int iValueLen = iResult & 0xff;
                System.arraycopy(temp, 0, byVaule, 0, iValueLen);
                // application label and cardholder name are kept as text
                if (iTag[i] != 0x50 && iTag[i] != 0x5F20) {
                    iValueLen *= 2;
                    Funs.BcdToAsc(byValueAsc, byVaule, iValueLen);
                    System.arraycopy(byValueAsc, 0, byCardInfo, iCardInfoPoint, iValueLen);
                } else {
                    System.arraycopy(byVaule, 0, byCardInfo, iCardInfoPoint, iValueLen);
                }
                iCardInfoPoint += iValueLen;
                byCardInfo[iCardInfoPoint] = 0x2c;
                byCardInfo[iCardInfoPoint + 1] = 0x20;
                iCardInfoPoint += 2;
            }
        }
        // The 9F1E value is copied as raw characters, not hex digits, and because EMVDATA is
        // upper-cased later, its letters come out upper case along with those of the 50 and 5F20
        // text values.
        byte[] temp = new byte[256];
        iResult = UROPElibJni.CCgetIFD(temp);
        if (iResult > 0 && iResult < 256) {
            byTag[0] = (byte) (0x9f);
            byTag[1] = (byte) (0x1e);
            Funs.BcdToAsc(byTagAsc, byTag, 4);
            System.arraycopy(byTagAsc, 0, byCardInfo, iCardInfoPoint, 4);
            byCardInfo[iCardInfoPoint + 4] = 0x3d;
            iCardInfoPoint += 5;
            int iValueLen = iResult & 0xff;
            System.arraycopy(temp, 0, byVaule, 0, iValueLen);
            System.arraycopy(byVaule, 0, byCardInfo, iCardInfoPoint, iValueLen);
            iCardInfoPoint += iValueLen;
            byCardInfo[iCardInfoPoint] = 0x2c;
            byCardInfo[iCardInfoPoint + 1] = 0x20;
            iCardInfoPoint += 2;
        }
        if (iCardInfoPoint != 0) {
            if (EmvApi.g_CardInterfaceType == 1) {
                // For interface 1 the PayPass kernel supplies the plain track. A nonzero result
                // returns the still-empty table.
                int iRet = PayPassApiJni.GetFormatEmvTrack(bytrackinfo, iLen);
                LOG.d("nfclog", "GetFormatEmvTrack ret:" + iRet);
                if (iRet != 0) {
                    return cardInfoMap;
                }
                LOG.d("nfclog", "GetFormatEmvTrack len:" + iLen[0]);
            } else if (EmvApi.g_CardInterfaceType == 2) {
                // On the Mir interface no track is read, and an empty input of length 0 is passed
                // to the encryption.
                iLen[0] = 0;
            }
            String strCardNo = new String(byCardInfo).substring(0, iCardInfoPoint);
            LOG.d("nfclog", "EMVDATA:" + strCardNo);
            // The track is encrypted with key index keyIndex. The table is filled only when this
            // returns 0, and EMVDATA then ends with the KSN as 00C0 and the encrypted track as
            // 00C2.
            int iResultEnc = PinPadProviderImpl.getInstance().encryptWithPEK(3, keyIndex,
                    bytrackinfo, iLen[0],
                    byEncTrack, iEncTrackLen,
                    byKSN, iKSNLen);
            LOG.i("nfclog", "encryptWithPEK ret:" + iResultEnc);
            if (iResultEnc == 0) {
                String strEmvData = strCardNo + "00C0=" + Funs.bytes2HexString(byKSN, 10)
                        + ", 00C2=" + Funs.bytes2HexString(byEncTrack, iEncTrackLen[0]);
                LOG.d("nfclog", "KSN:" + Funs.bytes2HexString(byKSN, 10));
                LOG.d("nfclog", "TRACKDATA:" + Funs.bytes2HexString(byEncTrack, iEncTrackLen[0]));
                cardInfoMap.put("EMVDATA", strEmvData.toUpperCase());
                cardInfoMap.put("KSN", Funs.bytes2HexString(byKSN, 10));
                cardInfoMap.put("TRACKDATA", Funs.bytes2HexString(byEncTrack, iEncTrackLen[0]).toUpperCase());
            }
        }
        return cardInfoMap;
    }

    /**
     * Reads the fixed tag list from the kernel for the current interface and sends EMVDATA, KSN
     * and TRACKDATA to the listener. Entries use the tag, one-byte length and value hex layout,
     * for example "9F0206" followed by 12 digits. The 9F1E value comes from CCgetIFD with a
     * three-byte header. The method returns -1 without notifying anyone when nothing was found.
     * Callers are onTransResult on offline approval, onRequestOnline, sendPinEntryResult and
     * bypassPinEntry through onRequestOnline.
     */
    private int returnNfcCardData() {
        byte[] tags = {
                (byte) 0x9F, 0x02, (byte) 0x9F, 0x03, (byte) 0x9F, 0x26, 0x5F, 0x24,
                (byte) 0x82, 0x50, 0x5F, 0x34, (byte) 0x9F, 0x36, (byte) 0x9F, 0x07,
                (byte) 0x9F, 0x09, (byte) 0x9F, 0x27, (byte) 0x9F, 0x34, (byte) 0x84,
                (byte) 0x9F, 0x10, (byte) 0x9F, 0x33, (byte) 0x9F, 0x1A, (byte) 0x9F,
                0x35, (byte) 0x95, (byte) 0x9F, 0x53, 0x5F, 0x2A, (byte) 0x9A, (byte) 0x9C,
                (byte) 0x9F, 0x37, (byte) 0x9F, 0x41, (byte) 0x9F, 0x63, (byte) 0x98, 0x4F,
                0x5F, 0x20, (byte) 0x9F, 0x1D, (byte) 0x9F, 0x6E, (byte) 0x9F, 0x24, (byte) 0xDF,
                0x7C, (byte) 0x9F, 0x06, (byte) 0x9F, 0x11, (byte) 0x9F, 0x12, (byte) 0x9F, 0x19,
                (byte) 0x9F, 0x4C, (byte) 0x9F, 0x70, (byte) 0xDF, (byte) 0x70, (byte) 0xDF, (byte) 0x71, (byte) 0xDF, (byte) 0x74
        };

        LOG.i("emvlog", "getNfcCardData----");
        byte[] byCardInfo = new byte[1024];
        byte[] byTag = new byte[10];
        byte[] byTagAsc = new byte[10];
        byte[] byLen = new byte[10];
        byte[] byVaule = new byte[256];
        byte[] byValueAsc = new byte[256 * 2];

        int iCardInfoPoint = 0;
        int[] iTag = new int[74];

        int tagLen = byteToInt(tags, iTag);

        int iResult = 0;

        for (int i = 0; i < tagLen; i++) {
            byte[] temp = new byte[256];
            // iResult is not reset between tags, so with an interface type other than 1 or 2 it
            // keeps its initial 0 and every tag is skipped.
            if (EmvApi.g_CardInterfaceType == 1) {
                iResult = PayPassApiJni.NativeGetTagValue(iTag[i], temp);
            } else if (EmvApi.g_CardInterfaceType == 2) {
                iResult = MirApiJni.NativeGetTagValue(iTag[i], temp);
            }
            if (iResult > 0 && iResult < 256) {
                if (iTag[i] > 255) {
                    byTag[0] = (byte) ((iTag[i] >> 8) & 0xff);
                    byTag[1] = (byte) (iTag[i] & 0xff);
                    Funs.BcdToAsc(byTagAsc, byTag, 4);
                    System.arraycopy(byTagAsc, 0, byCardInfo, iCardInfoPoint, 4);
                    iCardInfoPoint += 4;
                } else {
                    byTag[0] = (byte) (iTag[i] & 0xff);
                    Funs.BcdToAsc(byTagAsc, byTag, 2);
                    System.arraycopy(byTagAsc, 0, byCardInfo, iCardInfoPoint, 2);
                    iCardInfoPoint += 2;
                }
                byLen[0] = (byte) (iResult & 0xff);
                Funs.BcdToAsc(byTagAsc, byLen, 2);
                System.arraycopy(byTagAsc, 0, byCardInfo, iCardInfoPoint, 2);
                iCardInfoPoint += 2;

                System.arraycopy(temp, 0, byVaule, 0, iResult & 0xff);
                Funs.BcdToAsc(byValueAsc, byVaule, (iResult & 0xff) * 2);
                System.arraycopy(byValueAsc, 0, byCardInfo, iCardInfoPoint, (iResult & 0xff) * 2);

                iCardInfoPoint += (iResult & 0xff) * 2;
            }
        }

        byte[] temp = new byte[256];
        iResult = UROPElibJni.CCgetIFD(temp);
        if (iResult > 0 && iResult < 256) {
            byTag[0] = (byte) (0x9f);
            byTag[1] = (byte) (0x1e);
            byTag[2] = (byte) (iResult & 0xff);
            Funs.BcdToAsc(byTagAsc, byTag, 6);
            System.arraycopy(byTagAsc, 0, byCardInfo, iCardInfoPoint, 6);
            iCardInfoPoint += 6;

            System.arraycopy(temp, 0, byVaule, 0, iResult & 0xff);
            Funs.BcdToAsc(byValueAsc, byVaule, (iResult & 0xff) * 2);
            System.arraycopy(byValueAsc, 0, byCardInfo, iCardInfoPoint, (iResult & 0xff) * 2);
            iCardInfoPoint += (iResult & 0xff) * 2;
        }

        if (iCardInfoPoint == 0) {
            return -1;
        }
        byte[] bytrackinfo = new byte[200];
        String strCardNo = "";
        byte[] bykSN = new byte[20];

        int[] iLen = new int[2];
        // Only the PayPass kernel provides an encrypted track and KSN. For the Mir interface the
        // track length is 0, so TRACKDATA is empty.
        if (EmvApi.g_CardInterfaceType == 1) {
            PayPassApiJni.NativeGetEncryptEmvTrack(bytrackinfo, iLen, bykSN);
        } else if (EmvApi.g_CardInterfaceType == 2) {
            iLen[0] = 0;
        }

        strCardNo = new String(byCardInfo);
        strCardNo = strCardNo.substring(0, iCardInfoPoint);

        Hashtable<String, String> cardInfoMap = new Hashtable<String, String>();
        cardInfoMap.put("EMVDATA", strCardNo);

        cardInfoMap.put("KSN", Funs.bytes2HexString(bykSN, 10));
        cardInfoMap.put("TRACKDATA", Funs.bytes2HexString(bytrackinfo, iLen[0]));

        LOG.i("emvlog", "onReturnNfcCardData");
        onReturnNfcCardData(cardInfoMap);
        return 0;
    }

    /**
     * Card data for isQpboc mode, taken from UROPElibJni. EMVDATA is the hex of the field-55 block
     * and is empty when GetF55ForOnlineTx fails. TRACKDATA is the value of tag 57, empty when
     * GetTlv returns 0 or less. QPBOCTYPE carries APPTYPE. The KSN buffer is not filled by any
     * call here.
     */
    private int returnUPINfcCardData(String APPTYPE) {
        String strCardNo = "";

        byte[] bytrackinfo = new byte[200];

        int[] iLen = new int[2];

        byte[] byF55Info = new byte[520];
        int[] iF55Len = new int[2];

        byte[] byKSN = new byte[20];
        String f55str = "";

        int iResult = UROPElibJni.GetF55ForOnlineTx(byF55Info, iF55Len);

        if (iResult == 0) {
            f55str = Funs.bytes2HexString(byF55Info, iF55Len[0]);
        }

        iResult = UROPElibJni.GetTlv(0x57, bytrackinfo);
        if (iResult > 0) {
            iLen[0] = iResult;
        } else {
            iLen[0] = 0;
        }

        Hashtable<String, String> cardInfoMap = new Hashtable<String, String>();
        cardInfoMap.put("EMVDATA", f55str);

        cardInfoMap.put("KSN", Funs.bytes2HexString(byKSN, 10));
        cardInfoMap.put("TRACKDATA", Funs.bytes2HexString(bytrackinfo, iLen[0]));
        cardInfoMap.put("QPBOCTYPE", APPTYPE);

        onReturnNfcCardData(cardInfoMap);

        // For any type other than "online pin", a remove-card tip follows through
        // requestTipsConfirm. That call also resets and reloads the G_ fallback settings as a side
        // effect.
        if (!APPTYPE.equals("online pin")) {
            requestTipsConfirm(0, "PLS_REMOVE_CARD");
        }
        return 0;
    }

    /**
     * Skips PIN entry. Under the same three conditions as cancelPinEntry, a fixed PIN string is
     * imported into the kernel instead of skipping entry. Otherwise the flow continues as an
     * online request, which sends the card data and then calls onNFCrequestOnline.
     */
    public void bypassPinEntry() {
        LOG.i("emvlog", "paypass bypassPinEntry");
        if (EmvApi.g_CardInterfaceType == 1
                && "0D".equalsIgnoreCase(GetEmvCLTagValue(40746))
                && PayPassApiJni.IsRupayLegacyMode() == 1) {
            LOG.i("emvlog", "rupay bypassPinEntry");
            importPin("123456");
        } else {
            onRequestOnline();
        }
    }

    /**
     * The only constructor that keeps an EmvApi, which onErrorInfor code 9, requestTipsConfirm
     * code 11 and getField55ForJIO need. It configures both kernels with product ID 1 and the
     * fixed directory.
     */
    public PayPassApi(EmvApi mEmvApitp) {
        mEmvApi = mEmvApitp;
        String mL1ConfigPath = "/sdcard/UROPE/";
        LOG.d("emvlog", "path=" + mL1ConfigPath);
        byte[] byConfigpath = null;
        byConfigpath = mL1ConfigPath.getBytes();
        PayPassApiJni.NativeSetConfigInfor(1, byConfigpath, byConfigpath.length);
        MirApiJni.NativeSetConfigInfor(1, byConfigpath, byConfigpath.length);
        LOG.d("emvlog", "VerStr:" + getEMVjarVers());
    }

    /**
     * Like the first constructor but with a caller-supplied configuration directory, which must
     * not be null. mEmvApi stays null.
     */
    public PayPassApi(int ProductID, String mL1ConfigPath) {
        LOG.d("emvlog", "path=" + mL1ConfigPath);
        byte[] byConfigpath = null;
        byConfigpath = mL1ConfigPath.getBytes();
        PayPassApiJni.NativeSetConfigInfor(ProductID, byConfigpath, byConfigpath.length);
        MirApiJni.NativeSetConfigInfor(ProductID, byConfigpath, byConfigpath.length);
        LOG.d("emvlog", "VerStr:" + getEMVjarVers());
    }

    /**
     * Holds the caller's own table object, not a copy. setAmount and onErrorInfor write keys into
     * it, so the caller sees those changes. It is volatile because callback and background threads
     * read it, and it must be set before a transaction, since most readers do not check it for
     * null.
     */
    private volatile Hashtable<String, Object> mEmvTransParams;

    /**
     * Transaction data of the last processPayPassKernel call, kept so a switch to the Mir kernel
     * in onErrorInfor can rerun the same transaction.
     */
    private PayPassTransData mTransParam;

    public void setTransParams(Hashtable<String, Object> emvTransParams) {
        mEmvTransParams = emvTransParams;
    }

    /**
     * Maps the option table onto PayPassTransData and starts the PayPass kernel. Text amounts
     * under "amount" and "cashbackAmount" take priority over the numeric "amountEx" and
     * "cashbackAmountEx", and an empty numeric text becomes 0. The first two characters of
     * "transactionType" are read as hex, so "20" gives 32. "currencyCode" must have at least three
     * characters. "supportDRL" must be a Boolean and "checkCardTimeout" a String, or the casts
     * fail.
     */
    public void startNfcKernel(Hashtable<String, Object> emvTransParams) {
        PayPassTransData pptd = new PayPassTransData();
        if (emvTransParams.containsKey("cashbackAmount")) {
            pptd.setlAountBack(((String) emvTransParams.get("cashbackAmount")));
        } else if (emvTransParams.containsKey("cashbackAmountEx")) {
            String cashbackAmountStr = (String) emvTransParams.get("cashbackAmountEx");
            if (!TextUtils.isEmpty(cashbackAmountStr)) {
                long CashBackAmount = Long.parseLong(cashbackAmountStr);
                pptd.setLongAountBack(CashBackAmount);
            } else {
                pptd.setLongAountBack(0L);
            }
        } else {
            pptd.setlAountBack(null);
        }

        if (emvTransParams.containsKey("transactionType")) {
            int ttypeValue = 0;
            String transactionTypeStr = (String) emvTransParams.get("transactionType");
            ttypeValue = Integer.parseInt(transactionTypeStr.substring(0, 2), 16);
            pptd.setbTranstype((byte) ttypeValue);
        } else {
            pptd.setbTranstype((byte) 0x0);
        }

        if (emvTransParams.containsKey("currencyCode")) {
            byte[] iammn = new byte[2];
            String countryCodeStr = (String) emvTransParams.get("currencyCode");
            byte[] countryCodeCur = countryCodeStr.getBytes();
            byte[] countryCodetmp = new byte[6];
            countryCodetmp[0] = '0';
            // The three currency digits are prefixed with '0' and packed as BCD, so "123" becomes
            // bytes 01 23 before BytesToInt turns them into the int the kernel receives.
            for (int i = 0; i < 3; i++) {
                countryCodetmp[i + 1] = countryCodeCur[i];
            }
            Funs.AscToBcd(iammn, countryCodetmp, 4);
            int countryCod = Funs.BytesToInt(iammn);
            pptd.setTransCurrCode(countryCod);
        }

        if (emvTransParams.containsKey("amount")) {
            pptd.setlAmount((String) emvTransParams.get("amount"));
        } else if (emvTransParams.containsKey("amountEx")) {
            String amountStr = (String) emvTransParams.get("amountEx");
            if (!TextUtils.isEmpty(amountStr)) {
                long amountvalue = Long.parseLong(amountStr);
                pptd.setLongAmount(amountvalue);
            } else {
                pptd.setLongAmount(0L);
            }
        } else {
            pptd.setlAmount(null);
        }

        // DRL support is only ever switched on here. A false value leaves PayPassTransData's
        // default in place.
        if (emvTransParams.containsKey("supportDRL")) {
            boolean bValid = (Boolean) emvTransParams.get("supportDRL");
            if (bValid == true) {
                pptd.setbSupportDRL((byte) 1);
            }
        }

        if (emvTransParams.containsKey("checkCardTimeout")) {
            pptd.setiCheckCardTimeouts(Integer.valueOf(((String) emvTransParams
                    .get("checkCardTimeout")).toString()));
        }

        processPayPassKernel(pptd);
    }

    /**
     * Starts a PayPass transaction with options from mEmvTransParams. Registering the listener and
     * setting isQpboc false and interface type 1 happen before kernel init, so tag reads go to
     * PayPass even if init then fails. A negative init result returns with no callback to the app.
     * Option values must be Boolean objects, or the casts fail.
     */
    public void processPayPassKernel(PayPassTransData payPassTransData) {
        if (payPassTransData == null) {
            LOG.e("emvlog", "payPassTransData==null");
            return;
        }
        PayPassApiJni.setPayPassListener(this);
        EmvApi.isQpboc = false;
        EmvApi.g_CardInterfaceType = 1;

        iRet = PayPassApiJni.NativeInitialKernel();

        if (iRet < 0) {
            return;
        }
        if (mEmvTransParams.containsKey("enableBeeper")) {
            boolean paramVal = ((Boolean) mEmvTransParams.get("enableBeeper")).booleanValue();
            if (paramVal == true) {
                PayPassApiJni.EnableBeeper(1);
            } else {
                PayPassApiJni.EnableBeeper(0);
            }
        }
        // Unlike the other flags, trans-type AID matching is reset to 0 when its key is absent, so
        // a setting from an earlier transaction does not carry over.
        if (mEmvTransParams.containsKey("enableTransTypeMatchAID")) {
            boolean paramVal = ((Boolean) mEmvTransParams.get("enableTransTypeMatchAID")).booleanValue();
            if (paramVal == true) {
                PayPassApiJni.IsTransTypeMatchAID(1);
            } else {
                PayPassApiJni.IsTransTypeMatchAID(0);
            }
        } else {
            PayPassApiJni.IsTransTypeMatchAID(0);
        }
        //是否开启tap与swipe的碰撞处理
        if (mEmvTransParams.containsKey("enableTapSwipeCollision")) {
            boolean paramVal = ((Boolean) mEmvTransParams.get("enableTapSwipeCollision")).booleanValue();
            if (paramVal == true) {
                PayPassApiJni.IsI9100Mode(1);
            } else {
                PayPassApiJni.IsI9100Mode(0);
            }
        }

        // Visa refund 是否做卡验
        if (mEmvTransParams.containsKey("enableRefundCVM")) {
            boolean paramVal = ((Boolean) mEmvTransParams.get("enableRefundCVM")).booleanValue();
            if (paramVal == true) {
                PayPassApiJni.EnableRefundCVMForVisa(1);
            } else {
                PayPassApiJni.EnableRefundCVMForVisa(0);
            }
        }
        // The mode values combine INSERT as 1, TAP as 2 and SWIPE as 4, so INSERT_OR_TAP is 1 + 2
        // = 3, SWIPE_OR_TAP is 4 + 2 = 6, and all three are 7. A missing key also means 7, while
        // an unlisted enum value keeps whatever mode payPassTransData already holds.
        if (mEmvTransParams.containsKey("checkCardMode")) {
            ContantPara.CheckCardMode checkcardmode = (ContantPara.CheckCardMode) mEmvTransParams.get("checkCardMode");
            switch (checkcardmode) {
                case SWIPE_OR_INSERT_OR_TAP:
                    payPassTransData.setiCheckCardMode(7);
                    break;
                case SWIPE_OR_INSERT:
                    payPassTransData.setiCheckCardMode(5);
                    break;
                case SWIPE_OR_TAP:
                    payPassTransData.setiCheckCardMode(6);
                    break;
                case INSERT_OR_TAP:
                    payPassTransData.setiCheckCardMode(3);
                    break;
                case INSERT:
                    payPassTransData.setiCheckCardMode(1);
                    break;
                case TAP:
                    payPassTransData.setiCheckCardMode(2);
                    break;
                case SWIPE:
                    payPassTransData.setiCheckCardMode(4);
                    break;
                default:
                    break;
            }
        } else {
            payPassTransData.setiCheckCardMode(7);
        }
        // Saved before the native start so the Mir switch in onErrorInfor can reuse it while this
        // transaction is running.
        this.mTransParam = payPassTransData;
        PayPassApiJni.NativeProcessPayPassKernel(payPassTransData.getbTranstype(),
                payPassTransData.getTransCurrCode(),
                payPassTransData.getlAmount(), payPassTransData.getlAountBack(),
                payPassTransData.getbForceInputPin(), payPassTransData.getbSupportDRL(),
                payPassTransData.getiCheckCardTimeouts(), payPassTransData.getiCheckCardMode(),
                payPassTransData.getTransCurrExp());
    }

    /**
     * Starts a PayPass transaction with an explicit listener and without reading mEmvTransParams.
     * It calls the native overload that takes balance and category values instead of DRL, timeout
     * and check-card mode. Here the interface type is set only after a successful init. If either
     * argument is null, nothing starts and only an error is logged.
     */
    public void processPayPassKernel(PayPassTransData payPassTransData, EmvListener payPassListener) {
        if (payPassListener != null && payPassTransData != null) {
            this.mPayPassListener = payPassListener;
            PayPassApiJni.setPayPassListener(this);
            EmvApi.isQpboc = false;
            iRet = PayPassApiJni.NativeInitialKernel();
            if (iRet < 0) {
                return;
            }
            this.mTransParam = payPassTransData;
            EmvApi.g_CardInterfaceType = 1;
            PayPassApiJni.NativeProcessPayPassKernel(payPassTransData.getbTranstype(),
                    payPassTransData.getTransCurrCode(),
                    payPassTransData.getlAmount(), payPassTransData.getlAountBack(),
                    payPassTransData.getbForceInputPin(),
                    payPassTransData.getBalanceBeforeGac(), payPassTransData.getBalanceAferGac(),
                    payPassTransData.getTransCategoryCode(), payPassTransData.getTransCurrExp());
            return;
        }
        LOG.e("emvlog", "payPassListener == null || payPassTransData==null");
    }

    /**
     * Called after code 19 asks for an amount. It writes amount, transaction type and currency
     * into the shared option table and restarts the kernel on a new thread, returning true at
     * once. amountEx, when given, overwrites amount under the same "amount" key, so startNfcKernel
     * reads it through the text path. Both amounts null give "0", and a null type gives "00". A
     * null currency leaves the previous value in the table.
     */
    public boolean setAmount(String amount, String amountEx, String transactionCurrencyCode,
                             String transactionType) {
        if (amount != null) {
            mEmvTransParams.put("amount", amount);
        } else {
            mEmvTransParams.put("amount", "0");
        }

        if (amountEx != null) {
            mEmvTransParams.put("amount", amountEx);
        } else if (amount == null) {
            mEmvTransParams.put("amount", "0");
        }

        if (transactionType != null) {
            mEmvTransParams.put("transactionType", transactionType);
        } else {
            mEmvTransParams.put("transactionType", "00");
        }

        if (transactionCurrencyCode != null) {
            mEmvTransParams.put("currencyCode", transactionCurrencyCode);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                startNfcKernel(mEmvTransParams);
                LOG.d("emvlog", "setAmount----------end");
            }
        }).start();
        return true;
    }

    /**
     * Set to 1 by the "enableEncMagStripe" parameter, and then swipe data is encrypted before it
     * is reported. Reset at each requestTipsConfirm call.
     */
    public static int G_IsEncMagStripe;
    /**
     * POS entry mode reported with card results: "05" after an insert, "07" after a tap, "02" for
     * a swipe and "80" after a chip or AID failure. It is static, so it carries over between
     * transactions and instances.
     */
    public static String G_POSEntryMode = "05";
    // set to 1 by the "FallbackSwitch" parameter; chip read failures then report NEED_FALLBACK
    public static int G_FallbackSwitch;
    /**
     * Key index for swipe encryption, limited to 0 through 4 and set back to 1 for anything else.
     */
    public static int G_MSRKeyIndex = 1;
    /**
     * Attempt limit compared with EmvApi.icoutMG for chip refusals and chip failures. It is
     * honoured only when the NeedFallBackTryTimes key is present in the option table.
     */
    public static int NeedFallBackTryTimes = 3;

    /**
     * Loads one CAPK from a table with Rid, Index, Modulus and Exponent. "Rid" must be present,
     * because it is dereferenced before any key check. For every RID except one fixed value,
     * CapkData builds TLV text that goes to the PayPass kernel through updateCAPK(1, ...). For
     * that one RID, binary TLV with tags 9F06, 9F22, DF02 and DF04 is built into a 300-byte buffer
     * and sent straight to MirApiJni. Any missing key returns false before a native call.
     */
    public boolean updateCAPK(Hashtable<String, String> CAPK) {
        boolean bRet = false, bResultCode = true;
        byte[] byCTaid = new byte[300];
        int iCTaidLen = 0;
        String strRid = "";
        CapkData cd = null;

        strRid = CAPK.get("Rid");

        if ((strRid.equals("A000000658") != true)) {
            cd = new CapkData();
            bRet = CAPK.containsKey("Rid");
            if (bRet != true) {
                return false;
            }
            cd.setStrRid_9F06(CAPK.get("Rid"));

            bRet = CAPK.containsKey("Index");
            if (bRet != true) {
                return false;
            }
            cd.setStrIndex_DF33(CAPK.get("Index"));

            bRet = CAPK.containsKey("Modulus");
            if (bRet != true) {
                return false;
            }
            cd.setStrMode_DF34(CAPK.get("Modulus"));

            bRet = CAPK.containsKey("Exponent");
            if (bRet != true) {
                return false;
            }
            cd.setStrExp_DF35(CAPK.get("Exponent"));
            String sPutCAPK = cd.formTLVFormat();

            bResultCode = updateCAPK(1, sPutCAPK);
        } else {
            bRet = CAPK.containsKey("Rid");
            if (bRet != true) {
                return false;
            }
            // tag_str_toTLV appends each element at the running length and returns the new length,
            // so the four calls build one contiguous TLV block.
            iCTaidLen = EmvApi.tag_str_toTLV(byCTaid, iCTaidLen, 0x9F06, CAPK.get("Rid"));

            bRet = CAPK.containsKey("Index");
            if (bRet != true) {
                return false;
            }
            iCTaidLen = EmvApi.tag_str_toTLV(byCTaid, iCTaidLen, 0x9F22, CAPK.get("Index"));

            bRet = CAPK.containsKey("Modulus");
            if (bRet != true) {
                return false;
            }
            iCTaidLen = EmvApi.tag_str_toTLV(byCTaid, iCTaidLen, 0xDF02, CAPK.get("Modulus"));

            bRet = CAPK.containsKey("Exponent");
            if (bRet != true) {
                return false;
            }
            iCTaidLen = EmvApi.tag_str_toTLV(byCTaid, iCTaidLen, 0xDF04, CAPK.get("Exponent"));

            if (MirApiJni.NativeUpdateCAPK(byCTaid, iCTaidLen) != 0) {
                bResultCode = false;
            }
        }
        LOG.d("emvlog", "NFC updateCAPK: " + bResultCode);

        return bResultCode;
    }

    /**
     * Loads one AID from a string table. "CardType" selects the data class, and an unknown or
     * missing value returns false or throws, because the text is compared with equals. Each branch
     * copies the keys it knows into its class, and several settings accept two key spellings with
     * a branch-specific preference. formTLVFormat then produces hex TLV. Most branches load that
     * into PayPassApiJni through updateAID(1, ...), while the MirAidData branch writes to
     * MirApiJni directly.
     */
    public boolean updateAID(Hashtable<String, String> Aid) {
        final ContantPara.NfcCardType MasterCard = ContantPara.NfcCardType.MasterCard;
        final ContantPara.NfcCardType VisaCard = ContantPara.NfcCardType.VisaCard;
        final ContantPara.NfcCardType AmexCard = ContantPara.NfcCardType.AmexCard;
        final ContantPara.NfcCardType JcbCard = ContantPara.NfcCardType.JcbCard;
        final ContantPara.NfcCardType DiscoverCard = ContantPara.NfcCardType.DiscoverCard;
        final ContantPara.NfcCardType PureCard = ContantPara.NfcCardType.PureCard;
        final ContantPara.NfcCardType RupayCard = ContantPara.NfcCardType.RupayCard;
        final ContantPara.NfcCardType MirCard = ContantPara.NfcCardType.MirCard;
        final ContantPara.NfcCardType ErrorType = ContantPara.NfcCardType.ErrorType;

        ContantPara.NfcCardType cardtype = ErrorType;

        String testTp = Aid.get("CardType");

        if ((testTp == "MasterCard") || (testTp.equals("MasterCard"))) {
            cardtype = MasterCard;
        } else if ((testTp == "VisaCard") || (testTp.equals("VisaCard"))) {
            cardtype = VisaCard;
        } else if ((testTp == "AmexCard") || (testTp.equals("AmexCard"))) {
            cardtype = AmexCard;
        } else if ((testTp == "JcbCard") || (testTp.equals("JcbCard"))) {
            cardtype = JcbCard;
        } else if ((testTp == "DiscoverCard") || (testTp.equals("DiscoverCard"))) {
            cardtype = DiscoverCard;
        } else if ((testTp == "PureCard") || (testTp.equals("PureCard"))) {
            cardtype = PureCard;
        } else if ((testTp == "RupayCard") || (testTp.equals("RupayCard"))) {
            cardtype = RupayCard;
        } else if ((testTp == "MirCard") || (testTp.equals("MirCard"))) {
            cardtype = MirCard;
        } else {
            cardtype = ErrorType;
            return false;
        }

        if (cardtype == MasterCard) {
            // MAidData branch. "ApplicationVersionNumber" wins over "ApplicationVersion",
            // "FloorLimit" over "ReaderContactlessFloorLimit", and "CvmRequiredLimit" over
            // "ReaderCVMRequiredLimit". ApplicationIdentifier and the three TAC values are set
            // even when missing, which passes null to their setters.
            MAidData maidData = new MAidData();

            boolean bValue;

            bValue = Aid.containsKey("TransactionType");
            if (bValue == true) {
                maidData.setStrTransType_DF36(Aid.get("TransactionType"));
            }

            maidData.setStrApplicationIdentifier_9F06(Aid.get("ApplicationIdentifier"));

            bValue = Aid.containsKey("AcquirerIdentifier");
            if (bValue == true) {
                maidData.setStrAcquirerIdentifier_9F01(Aid.get("AcquirerIdentifier"));
            }

            bValue = Aid.containsKey("AdditionalTerminalCapabilities");
            if (bValue == true) {
                maidData.setStrAdditionalTerminalCapabilities_9F40(Aid.get("AdditionalTerminalCapabilities"));
            }

            bValue = Aid.containsKey("ApplicationVersionNumber");
            if (bValue == true) {
                maidData.setStrApplicationVersionNumber_9F09(Aid.get("ApplicationVersionNumber"));
            } else {
                bValue = Aid.containsKey("ApplicationVersion");
                if (bValue == true) {
                    maidData.setStrApplicationVersionNumber_9F09(Aid.get("ApplicationVersion"));
                }
            }

            bValue = Aid.containsKey("CardDataInputCapability");
            if (bValue == true) {
                maidData.setStrCardDataInputCapability_DF8117(Aid.get("CardDataInputCapability"));
            }

            bValue = Aid.containsKey("KernelConfiguration");
            if (bValue == true) {
                maidData.setStrKernelConfiguration_DF811B(Aid.get("KernelConfiguration"));
            }

            bValue = Aid.containsKey("CVMCapabilityPerCVMRequired");
            if (bValue == true) {
                maidData.setStrCVMCapabilityPerCVMRequired_DF8118(Aid.get("CVMCapabilityPerCVMRequired"));
            }

            bValue = Aid.containsKey("MagStripeCVMCapabilityCVMRequired");
            if (bValue == true) {
                maidData.setStrMagStripeCVMCapabilityPerCVMRequired_DF811E(Aid.get("MagStripeCVMCapabilityCVMRequired"));
            }

            bValue = Aid.containsKey("SecurityCapability");
            if (bValue == true) {
                maidData.setStrSecurityCapability_DF811F(Aid.get("SecurityCapability"));
            }

            bValue = Aid.containsKey("MagStripeCVMCapabilityPerNoCVMRequired");
            if (bValue == true) {
                maidData.setStrMagStripeCVMCapabilityPerNoCVMRequired_DF812C(Aid.get("MagStripeCVMCapabilityPerNoCVMRequired"));
            }

            bValue = Aid.containsKey("CVMCapabilityNoCVMRequired");
            if (bValue == true) {
                maidData.setStrCVMCapabilityPerNoCVMRequired_DF8119(Aid.get("CVMCapabilityNoCVMRequired"));
            }

            bValue = Aid.containsKey("IFDsn");
            if (bValue == true) {
                maidData.setStrInterfaceDeviceSerialNumber_9F1E(Aid.get("IFDsn"));
            }

            bValue = Aid.containsKey("MerchantCategoryCode");
            if (bValue == true) {
                maidData.setStrMerchantCategoryCode_9F15(Aid.get("MerchantCategoryCode"));
            }

            bValue = Aid.containsKey("MerchantIdentifier");
            if (bValue == true) {
                maidData.setStrMerchantIdentifier_9F16(Aid.get("MerchantIdentifier"));
            }

            bValue = Aid.containsKey("MerchantNameAndLocation");
            if (bValue == true) {
                maidData.setStrMerchantName_9F4E(Aid.get("MerchantNameAndLocation"));
            }

            bValue = Aid.containsKey("DefaultUDOL");
            if (bValue == true) {
                maidData.setStrDefaultUDOL_DF811A(Aid.get("DefaultUDOL"));
            }

            bValue = Aid.containsKey("FloorLimit");
            if (bValue == true) {
                maidData.setStrReaderContactlessFloorLimit_DF8123(Aid.get("FloorLimit"));
            }else {
                bValue = Aid.containsKey("ReaderContactlessFloorLimit");
                if (bValue == true) {
                    maidData.setStrReaderContactlessFloorLimit_DF8123(Aid.get("ReaderContactlessFloorLimit"));
                }
            }

            bValue = Aid.containsKey("NoOnDeviceCVM");
            if (bValue == true) {
                maidData.setStrNoOnDeviceCVM_DF8124(Aid.get("NoOnDeviceCVM"));
            }

            bValue = Aid.containsKey("OnDeviceCVM");
            if (bValue == true) {
                maidData.setStrOnDeviceCVM_DF8125(Aid.get("OnDeviceCVM"));
            } else {
                // Without OnDeviceCVM, the on-device CVM value copies whatever NoOnDeviceCVM set,
                // so both tags carry the same setting.
                maidData.setStrOnDeviceCVM_DF8125(maidData.getStrNoOnDeviceCVM_DF8124());
            }

            bValue = Aid.containsKey("CvmRequiredLimit");
            if (bValue == true) {
                maidData.setStrReaderCVMRequiredLimit_DF8126(Aid.get("CvmRequiredLimit"));
            }else {
                bValue = Aid.containsKey("ReaderCVMRequiredLimit");
                if (bValue == true) {
                    maidData.setStrReaderCVMRequiredLimit_DF8126(Aid.get("ReaderCVMRequiredLimit"));
                }
            }

            maidData.setStrTerminalActionCodesOnLine_DF8122(Aid.get("TerminalActionCodesOnLine"));
            maidData.setStrTerminalActionCodesDenial_DF8121(Aid.get("TerminalActionCodesDenial"));
            maidData.setStrTerminalActionCodesDefault_DF8120(Aid.get("TerminalActionCodesDefault"));

            bValue = Aid.containsKey("TerminalRiskManagement");
            if (bValue == true) {
                maidData.setStrTerminalRiskManagement_9F1D(Aid.get("TerminalRiskManagement"));
            }

            bValue = Aid.containsKey("TerminalCountryCode");
            if (bValue == true) {
                maidData.setStrTerminalCountryCode_9F1A(Aid.get("TerminalCountryCode"));
            }

            bValue = Aid.containsKey("TerminalType");
            if (bValue == true) {
                maidData.setStrTerminalType_9F35(Aid.get("TerminalType"));
            }

            bValue = Aid.containsKey("DSVNTerm");
            if (bValue == true) {
                maidData.setStrDSVNTerm_DF810D(Aid.get("DSVNTerm"));
            }

            bValue = Aid.containsKey("AppSelIndicator");
            if (bValue == true) {
                maidData.setStrAppSelIndicator_DF01(Aid.get("AppSelIndicator"));
            }

            bValue = Aid.containsKey("DefaultTDOL");
            if (bValue == true) {
                maidData.setStrDefaultTDOL_DF8502(Aid.get("DefaultTDOL"));
            }

            bValue = Aid.containsKey("DefaultDDOL");
            if (bValue == true) {
                maidData.setStrDefaultDDOL_DF8501(Aid.get("DefaultDDOL"));
            }

            String sPutAid = maidData.formTLVFormat();
            return updateAID(1, sPutAid);
        }

        if (cardtype == VisaCard) {
            // VAidData branch. "TransactionLimit" wins over "Transactionlimit".
            // ApplicationIdentifier, TerminalTransactionQualifiers, FloorLimit and
            // CvmRequiredLimit are passed even when missing.
            VAidData vAiddata = new VAidData();

            boolean bValue = Aid.containsKey("TransactionType");
            if (bValue == true) {
                vAiddata.setStrTransType_DF36(Aid.get("TransactionType"));
            }

            vAiddata.setStrApplicationIdentifier_9F06(Aid.get("ApplicationIdentifier"));
            vAiddata.setStrTerminalTransactionQualifiers_9F66(Aid.get("TerminalTransactionQualifiers"));
            bValue = Aid.containsKey("TransactionLimit");
            if (bValue == true) {
                vAiddata.setStrTransactionLimit_9F92810D(Aid.get("TransactionLimit"));
            }else {
                bValue = Aid.containsKey("Transactionlimit");
                if (bValue == true) {
                    vAiddata.setStrTransactionLimit_9F92810D(Aid.get("Transactionlimit"));
                }
            }

            vAiddata.setStrFloorLimit_9F92810F(Aid.get("FloorLimit"));
            vAiddata.setStrCvmRequiredLimit_9F92810E(Aid.get("CvmRequiredLimit"));

            bValue = Aid.containsKey("TerminalCountryCode");
            if (bValue == true) {
                vAiddata.setStrTerminalCountryCode_9F1A(Aid.get("TerminalCountryCode"));
            }

            bValue = Aid.containsKey("ProRestrictionDisable");
            if (bValue == true) {
                vAiddata.setStrProRestrictionDisable_9F928102(Aid.get("ProRestrictionDisable"));
            }

            bValue = Aid.containsKey("LimitSwitch");
            if (bValue == true) {
                vAiddata.setStrLimitSwitch_9F92810A(Aid.get("LimitSwitch"));
            }


            bValue = Aid.containsKey("EmvTerminalFloorLimit");
            if (bValue == true) {
                vAiddata.setStrEmvTerminalFloorLimit_9F1B(Aid.get("EmvTerminalFloorLimit"));
            } else {
                // Without EmvTerminalFloorLimit, the decimal FloorLimit text is converted to hex
                // digits, so "10000" becomes the digits 2710, with any padding done by
                // DecNumStrToHexNumStr.
                vAiddata.setStrEmvTerminalFloorLimit_9F1B(Funs.DecNumStrToHexNumStr(Aid.get("FloorLimit")));
            }

            bValue = Aid.containsKey("AppSelIndicator");
            if (bValue == true) {
                vAiddata.setStrAppSelIndicator_DF01(Aid.get("AppSelIndicator"));
            }

            bValue = Aid.containsKey("TerminalType");
            if (bValue == true) {
                vAiddata.setStrTerminalType_9F35(Aid.get("TerminalType"));
            }
            bValue = Aid.containsKey("TerminalCapabilities");
            if (bValue == true) {
                vAiddata.setStrTerminalCapabilities_9F33(Aid.get("TerminalCapabilities"));
            }

            bValue = Aid.containsKey("DefaultTDOL");
            if (bValue == true) {
                vAiddata.setStrDefaultTDOL_DF8502(Aid.get("DefaultTDOL"));
            }

            bValue = Aid.containsKey("DefaultDDOL");
            if (bValue == true) {
                vAiddata.setStrDefaultDDOL_DF8501(Aid.get("DefaultDDOL"));
            }

            bValue = Aid.containsKey("ProgramID");
            if (bValue == true) {
                vAiddata.setStrProgramID_DF5A(Aid.get("ProgramID"));
            }
            String sPutAid = vAiddata.formTLVFormat();
            return updateAID(1, sPutAid);
        }

        if (cardtype == AmexCard) {
            // AmexAidData branch. The preferences run opposite to the VAidData branch:
            // "Transactionlimit" before "TransactionLimit" and "ApplicationVersion" before
            // "ApplicationVersionNumber". A "Terminallimit" key fills 9F6D ahead of
            // "ContactlessReaderCapabilities".
            AmexAidData amAidData = new AmexAidData();

            boolean bValue = Aid.containsKey("TransactionType");
            if (bValue == true) {
                amAidData.setStrTransType_DF36(Aid.get("TransactionType"));
            }

            amAidData.setStrApplicationIdentifier_9F06(Aid.get("ApplicationIdentifier"));

            amAidData.setTerminalTransactionQualifiers_9F6E(Aid.get("TerminalTransactionQualifiers"));



            bValue = Aid.containsKey("Terminallimit");
            if (bValue == true) {
                amAidData.setStrContactlessReaderCapabilities_9F6D(Aid.get("Terminallimit"));
            }else {
                bValue = Aid.containsKey("ContactlessReaderCapabilities");
                if (bValue == true) {
                    amAidData.setStrContactlessReaderCapabilities_9F6D(Aid.get("ContactlessReaderCapabilities"));
                }
            }


            bValue = Aid.containsKey("Transactionlimit");
            if (bValue == true) {
                amAidData.setStrTransactionLimit_9F92810D(Aid.get("Transactionlimit"));
            }else {
                bValue = Aid.containsKey("TransactionLimit");
                if (bValue == true) {
                    amAidData.setStrTransactionLimit_9F92810D(Aid.get("TransactionLimit"));
                }
            }

            amAidData.setStrFloorLimit_9F92810F(Aid.get("FloorLimit"));

            amAidData.setStrCvmRequiredLimit_9F92810E(Aid.get("CvmRequiredLimit"));

            bValue = Aid.containsKey("LimitSwitch");
            if (bValue == true) {
                amAidData.setStrLimitSwitch_9F92810A(Aid.get("LimitSwitch"));
            }

            bValue = Aid.containsKey("TerminalCountryCode");
            if (bValue == true) {
                amAidData.setStrTerminalCountryCode_9F1A(Aid.get("TerminalCountryCode"));
            }

            bValue = Aid.containsKey("EmvTerminalFloorLimit");
            if (bValue == true) {
                amAidData.setStrEmvTerminalFloorLimit_9F1B(Aid.get("EmvTerminalFloorLimit"));
            } else {
                amAidData.setStrEmvTerminalFloorLimit_9F1B(Funs.DecNumStrToHexNumStr(Aid.get("FloorLimit")));
            }
            bValue = Aid.containsKey("ApplicationVersion");
            if (bValue == true) {
                amAidData.setStrApplicationVersion_9F09(Aid.get("ApplicationVersion"));
            }else {
                bValue = Aid.containsKey("ApplicationVersionNumber");
                if (bValue == true) {
                    amAidData.setStrApplicationVersion_9F09(Aid.get("ApplicationVersionNumber"));
                }
            }
            amAidData.setStrTerminalActionCodesOnLine_DF8122(Aid.get("TerminalActionCodesOnLine"));
            amAidData.setStrTerminalActionCodesDenial_DF8121(Aid.get("TerminalActionCodesDenial"));
            amAidData.setStrTerminalActionCodesDefault_DF8120(Aid.get("TerminalActionCodesDefault"));

            bValue = Aid.containsKey("AmexRandom");
            if (bValue == true) {
                amAidData.SetStrAmexRandom_9F928102(Aid.get("AmexRandom"));
            }

            bValue = Aid.containsKey("AdditionalTerminalCapabilities");
            if (bValue == true) {
                amAidData.setStrAdditionalTerminalCapabilities_9F40(Aid.get("AdditionalTerminalCapabilities"));
            }

            bValue = Aid.containsKey("TerminalCapabilities");
            if (bValue == true) {
                amAidData.setStrTerminalCapabilities_9F33(Aid.get("TerminalCapabilities"));
            }

            bValue = Aid.containsKey("AppSelIndicator");
            if (bValue == true) {
                amAidData.setStrAppSelIndicator_DF01(Aid.get("AppSelIndicator"));
            }

            bValue = Aid.containsKey("TerminalType");
            if (bValue == true) {
                amAidData.setStrTerminalType_9F35(Aid.get("TerminalType"));
            }

            bValue = Aid.containsKey("DefaultTDOL");
            if (bValue == true) {
                amAidData.setStrDefaultTDOL_DF8502(Aid.get("DefaultTDOL"));
            }

            bValue = Aid.containsKey("DefaultDDOL");
            if (bValue == true) {
                amAidData.setStrDefaultDDOL_DF8501(Aid.get("DefaultDDOL"));
            }

            // Both DRL sets are copied only when their keys exist, and formTLVFormat decides how
            // they are laid out.
            bValue = Aid.containsKey("DefaultDRL");
            if (bValue == true) {
                amAidData.setStrDRLDefault_3F01(Aid.get("DefaultDRL"));
            }

            bValue = Aid.containsKey("DRLSet");
            if (bValue == true) {
                amAidData.setStrDRLNormal_3F02(Aid.get("DRLSet"));
            }

            String sPutAid = amAidData.formTLVFormat();
            return updateAID(1, sPutAid);
        }

        if (cardtype == JcbCard) {
            // JcbAidData branch. It also accepts the remaining risk-management values
            // ThresholdValue, TargetPercentage and MaxTargetPercentage, plus merchant data and a
            // removal timeout. FloorLimit, CvmRequiredLimit and the TACs are always passed, even
            // when null.
            JcbAidData jaid = new JcbAidData();

            boolean bValue = Aid.containsKey("TransactionType");
            if (bValue == true) {
                jaid.setStrTransType_DF36(Aid.get("TransactionType"));
            }

            jaid.setStrApplicationIdentifier_9F06(Aid.get("ApplicationIdentifier"));

            bValue = Aid.containsKey("ConfigurationCombinationOptions");
            if (bValue == true) {
                jaid.setStrConfigurationCombinationOptions_9F92810B(Aid.get("ConfigurationCombinationOptions"));
            }

            bValue = Aid.containsKey("StaticTerminalInterchangeProfile");
            if (bValue == true) {
                jaid.SetStaticTerminalInterchangeProfile_9F92810C(Aid.get("StaticTerminalInterchangeProfile"));
            }


            bValue = Aid.containsKey("TerminalCountryCode");
            if (bValue == true) {
                jaid.setStrTerminalCountryCode_9F1A(Aid.get("TerminalCountryCode"));
            }

            bValue = Aid.containsKey("TerminalCapabilities");
            if (bValue == true) {
                jaid.setStrTerminalCapabilities_9F33(Aid.get("TerminalCapabilities"));
            }


            bValue = Aid.containsKey("Transactionlimit");
            if (bValue == true) {
                jaid.setStrTransactionLimit_9F92810D(Aid.get("Transactionlimit"));
            }else {
                bValue = Aid.containsKey("TransactionLimit");
                if (bValue == true) {
                    jaid.setStrTransactionLimit_9F92810D(Aid.get("TransactionLimit"));
                }
            }
            jaid.setStrFloorLimit_9F92810F(Aid.get("FloorLimit"));
            jaid.setStrCvmRequiredLimit_9F92810E(Aid.get("CvmRequiredLimit"));


            bValue = Aid.containsKey("EmvTerminalFloorLimit");
            if (bValue == true) {
                jaid.setStrEmvTerminalFloorLimit_9F1B(Aid.get("EmvTerminalFloorLimit"));
            } else {
                jaid.setStrEmvTerminalFloorLimit_9F1B(Funs.DecNumStrToHexNumStr(Aid.get("FloorLimit")));
            }

            bValue = Aid.containsKey("ApplicationVersion");
            if (bValue == true) {
                jaid.setStrApplicationVersion_9F09(Aid.get("ApplicationVersion"));
            }else {
                bValue = Aid.containsKey("ApplicationVersionNumber");
                if (bValue == true) {
                    jaid.setStrApplicationVersion_9F09(Aid.get("ApplicationVersionNumber"));
                }
            }
            jaid.setStrTerminalActionCodesOnLine_DF8122(Aid.get("TerminalActionCodesOnLine"));
            jaid.setStrTerminalActionCodesDenial_DF8121(Aid.get("TerminalActionCodesDenial"));
            jaid.setStrTerminalActionCodesDefault_DF8120(Aid.get("TerminalActionCodesDefault"));



            bValue = Aid.containsKey("ThresholdValue");
            if (bValue == true) {
                jaid.SetStrThresholdValue_DF810A(Aid.get("ThresholdValue"));
            }

            bValue = Aid.containsKey("TargetPercentage");
            if (bValue == true) {
                jaid.SetStrTargetPercentage_DF810B(Aid.get("TargetPercentage"));
            }

            bValue = Aid.containsKey("MaxTargetPercentage");
            if (bValue == true) {
                jaid.SetStrMaxTargetPercentage_DF810C(Aid.get("MaxTargetPercentage"));
            }

            bValue = Aid.containsKey("AcquirerIdentifier");
            if (bValue == true) {
                jaid.SetStrAcquirerIdentifier_9F01(Aid.get("AcquirerIdentifier"));
            }


            bValue = Aid.containsKey("MerchantCategoryCode");
            if (bValue == true) {
                jaid.SetStrMerchantCategoryCode9F15(Aid.get("MerchantCategoryCode"));
            }

            bValue = Aid.containsKey("MerchantNameAndLocation");
            if (bValue == true) {
                jaid.SetStrMerchantNameAndLocation9F4E(Aid.get("MerchantNameAndLocation"));
            }

            bValue = Aid.containsKey("RemovalTimeout");
            if (bValue == true) {
                jaid.SetStrRemovalTimeout_9F928121(Aid.get("RemovalTimeout"));
            }

            bValue = Aid.containsKey("AppSelIndicator");
            if (bValue == true) {
                jaid.setStrAppSelIndicator_DF01(Aid.get("AppSelIndicator"));
            }

            bValue = Aid.containsKey("TerminalType");
            if (bValue == true) {
                jaid.setStrTerminalType_9F35(Aid.get("TerminalType"));
            }

            bValue = Aid.containsKey("DefaultTDOL");
            if (bValue == true) {
                jaid.setStrDefaultTDOL_DF8502(Aid.get("DefaultTDOL"));
            }

            bValue = Aid.containsKey("DefaultDDOL");
            if (bValue == true) {
                jaid.setStrDefaultDDOL_DF8501(Aid.get("DefaultDDOL"));
            }

            String sputAid = jaid.formTLVFormat();
            return updateAID(1, sputAid);
        }

        if (cardtype == DiscoverCard) {
            // DiscoverAidData branch. It adds three flags copied as given (ZeroAmountCheckFlag,
            // ZeroAmountAllowedOfflineFlag and StatusCheckFlag), and the TransactionLimit and
            // version keys use the same preference order as the AmexAidData branch.
            DiscoverAidData ddata = new DiscoverAidData();

            boolean bValue = Aid.containsKey("TransactionType");
            if (bValue == true) {
                ddata.setStrTransType_DF36(Aid.get("TransactionType"));
            }

            ddata.setStrApplicationIdentifier_9F06(Aid.get("ApplicationIdentifier"));

            ddata.setTerminalTransactionQualifiers_9F66(Aid.get("TerminalTransactionQualifiers"));


            bValue = Aid.containsKey("TerminalCountryCode");
            if (bValue == true) {
                ddata.setStrTerminalCountryCode_9F1A(Aid.get("TerminalCountryCode"));
            }

            bValue = Aid.containsKey("Transactionlimit");
            if (bValue == true) {
                ddata.setStrTransactionLimit_9F92810D(Aid.get("Transactionlimit"));
            }else {
                bValue = Aid.containsKey("TransactionLimit");
                if (bValue == true) {
                    ddata.setStrTransactionLimit_9F92810D(Aid.get("TransactionLimit"));
                }
            }
            ddata.setStrFloorLimit_9F92810F(Aid.get("FloorLimit"));
            ddata.setStrCvmRequiredLimit_9F92810E(Aid.get("CvmRequiredLimit"));

            bValue = Aid.containsKey("EmvTerminalFloorLimit");
            if (bValue == true) {
                ddata.setStrEmvTerminalFloorLimit_9F1B(Aid.get("EmvTerminalFloorLimit"));
            } else {
                ddata.setStrEmvTerminalFloorLimit_9F1B(Funs.DecNumStrToHexNumStr(Aid.get("FloorLimit")));
            }

            bValue = Aid.containsKey("ApplicationVersion");
            if (bValue == true) {
                ddata.setStrApplicationVersion_9F09(Aid.get("ApplicationVersion"));
            }else {
                bValue = Aid.containsKey("ApplicationVersionNumber");
                if (bValue == true) {
                    ddata.setStrApplicationVersion_9F09(Aid.get("ApplicationVersionNumber"));
                }
            }

            ddata.setStrTerminalActionCodesOnLine_DF8122(Aid.get("TerminalActionCodesOnLine"));
            ddata.setStrTerminalActionCodesDenial_DF8121(Aid.get("TerminalActionCodesDenial"));
            ddata.setStrTerminalActionCodesDefault_DF8120(Aid.get("TerminalActionCodesDefault"));


            bValue = Aid.containsKey("ZeroAmountCheckFlag");
            if (bValue == true) {
                ddata.setStrZeroAmountCheckFlag(Aid.get("ZeroAmountCheckFlag"));
            }

            bValue = Aid.containsKey("ZeroAmountAllowedOfflineFlag");
            if (bValue == true) {
                ddata.setStrZeroAmountAllowedOfflineFlag(Aid.get("ZeroAmountAllowedOfflineFlag"));
            }

            bValue = Aid.containsKey("StatusCheckFlag");
            if (bValue == true) {
                ddata.setStrStatusCheckFlag(Aid.get("StatusCheckFlag"));
            }

            bValue = Aid.containsKey("MerchantCategoryCode");
            if (bValue == true) {
                ddata.SetStrMerchantCategoryCode9F15(Aid.get("MerchantCategoryCode"));
            }
            bValue = Aid.containsKey("MerchantNameAndLocation");
            if (bValue == true) {
                ddata.SetStrMerchantNameAndLocation9F4E(Aid.get("MerchantNameAndLocation"));
            }


            bValue = Aid.containsKey("TerminalCapabilities");
            if (bValue == true) {
                ddata.setStrTerminalCapabilities_9F33(Aid.get("TerminalCapabilities"));
            }


            bValue = Aid.containsKey("AppSelIndicator");
            if (bValue == true) {
                ddata.setStrAppSelIndicator_DF01(Aid.get("AppSelIndicator"));
            }
            bValue = Aid.containsKey("DefaultTDOL");
            if (bValue == true) {
                ddata.setStrDefaultTDOL_DF8502(Aid.get("DefaultTDOL"));
            }

            bValue = Aid.containsKey("DefaultDDOL");
            if (bValue == true) {
                ddata.setStrDefaultDDOL_DF8501(Aid.get("DefaultDDOL"));
            }

            String sputAid = ddata.formTLVFormat();
            return updateAID(1, sputAid);
        }

        if (cardtype == PureCard) {
            // PureAidData branch. ContactlessApplicationCapabilities, DefaultDDOL,
            // ContactlessImplementationOptions and LimitSwitch are set without a key check. The
            // tag object lists accept either the long key or the short one, such as "ATOL", with
            // the long key preferred.
            PureAidData paid = new PureAidData();

            boolean bValue = Aid.containsKey("TransactionType");
            if (bValue == true) {
                paid.setStrTransType_DF36(Aid.get("TransactionType"));
            }

            paid.setStrApplicationIdentifier_9F06(Aid.get("ApplicationIdentifier"));

            bValue = Aid.containsKey("Transactionlimit");
            if (bValue == true) {
                paid.setStrTransactionLimit_9F92810D(Aid.get("Transactionlimit"));
            }else {
                bValue = Aid.containsKey("TransactionLimit");
                if (bValue == true) {
                    paid.setStrTransactionLimit_9F92810D(Aid.get("TransactionLimit"));
                }
            }

            paid.setStrFloorLimit_9F92810F(Aid.get("FloorLimit"));
            paid.setStrCvmRequiredLimit_9F92810E(Aid.get("CvmRequiredLimit"));

            bValue = Aid.containsKey("EmvTerminalFloorLimit");
            if (bValue == true) {
                paid.setStrEmvTerminalFloorLimit_9F1B(Aid.get("EmvTerminalFloorLimit"));
            } else {
                paid.setStrEmvTerminalFloorLimit_9F1B(Funs.DecNumStrToHexNumStr(Aid.get("FloorLimit")));
            }


            bValue = Aid.containsKey("ApplicationVersion");
            if (bValue == true) {
                paid.setStrStrApplicationVersion_9F09(Aid.get("ApplicationVersion"));
            }else {
                bValue = Aid.containsKey("ApplicationVersionNumber");
                if (bValue == true) {
                    paid.setStrStrApplicationVersion_9F09(Aid.get("ApplicationVersionNumber"));
                }
            }

            bValue = Aid.containsKey("TerminalCountryCode");
            if (bValue == true) {
                paid.setStrTerminalCountryCode_9F1A(Aid.get("TerminalCountryCode"));
            }

            bValue = Aid.containsKey("TerminalCapabilities");
            if (bValue == true) {
                paid.setStrTerminalCapabilities_9F33(Aid.get("TerminalCapabilities"));
            }

            paid.setStrTerminalActionCodesOnLine_DF8122(Aid.get("TerminalActionCodesOnLine"));
            paid.setStrTerminalActionCodesDenial_DF8121(Aid.get("TerminalActionCodesDenial"));
            paid.setStrTerminalActionCodesDefault_DF8120(Aid.get("TerminalActionCodesDefault"));

            bValue = Aid.containsKey("ThresholdValue");
            if (bValue == true) {
                paid.setStrThresholdValue_DF810A(Aid.get("ThresholdValue"));
            }

            bValue = Aid.containsKey("TargetPercentage");
            if (bValue == true) {
                paid.setStrTargetPercentage_DF810B(Aid.get("TargetPercentage"));
            }

            bValue = Aid.containsKey("MaxTargetPercentage");
            if (bValue == true) {
                paid.setStrMaxTargetPercentage_DF810C(Aid.get("MaxTargetPercentage"));
            }

            paid.setStrContactlessApplicationCapabilities(Aid.get("ContactlessApplicationCapabilities"));
            paid.setStrDefaultDDOL_DF8501(Aid.get("DefaultDDOL"));
            paid.setStrContactlessImplementationOptions(Aid.get("ContactlessImplementationOptions"));

            paid.setStrLimitSwitch_9F92810A(Aid.get("LimitSwitch"));

            bValue = Aid.containsKey("AdditionalTagObjectList");
            if (bValue == true) {
                paid.setStrAdditionalTagObjectList(Aid.get("AdditionalTagObjectList"));
            }else {
                bValue = Aid.containsKey("ATOL");
                if (bValue == true) {
                    paid.setStrAdditionalTagObjectList(Aid.get("ATOL"));
                }
            }

            bValue = Aid.containsKey("AuthenticationTransactionDataTagObjectList");
            if (bValue == true) {
                paid.setStrAuthenticationTransactionDataTagObjectList(Aid.get("AuthenticationTransactionDataTagObjectList"));
            }else {
                bValue = Aid.containsKey("ATDTOL");
                if (bValue == true) {
                    paid.setStrAuthenticationTransactionDataTagObjectList(Aid.get("ATDTOL"));
                }
            }

            bValue = Aid.containsKey("MandatoryTagObjectList");
            if (bValue == true) {
                paid.setStrMandatoryTagObjectList(Aid.get("MandatoryTagObjectList"));
            }else {
                bValue = Aid.containsKey("MTOL");
                if (bValue == true) {
                    paid.setStrMandatoryTagObjectList(Aid.get("MTOL"));
                }
            }

            bValue = Aid.containsKey("TransactionTypeValueforAAT");
            if (bValue == true) {
                paid.setStrTransactionTypeValueforAAT(Aid.get("TransactionTypeValueforAAT"));
            }

            String sputAid = paid.formTLVFormat();
            return updateAID(1, sputAid);
        }

        if (cardtype == RupayCard) {
            // RupayAidData branch. No reader floor limit is set, the 9F1B fallback still converts
            // FloorLimit, and DefaultTDOL goes to the DF8102 setter instead of the DF8502 one used
            // in the other branches.
            RupayAidData rAid = new RupayAidData();

            boolean bValue = Aid.containsKey("TransactionType");
            if (bValue == true) {
                rAid.setStrTransType_DF36(Aid.get("TransactionType"));
            }

            rAid.setStrApplicationIdentifier_9F06(Aid.get("ApplicationIdentifier"));

            rAid.setStrCvmRequiredLimit_9F92810E(Aid.get("CvmRequiredLimit"));

            bValue = Aid.containsKey("EmvTerminalFloorLimit");
            if (bValue == true) {
                rAid.setStrEmvTerminalFloorLimit_9F1B(Aid.get("EmvTerminalFloorLimit"));
            } else {
                rAid.setStrEmvTerminalFloorLimit_9F1B(Funs.DecNumStrToHexNumStr(Aid.get("FloorLimit")));
            }

            bValue = Aid.containsKey("Transactionlimit");
            if (bValue == true) {
                rAid.setStrTransactionLimit_9F92810D(Aid.get("Transactionlimit"));
            }else {
                bValue = Aid.containsKey("TransactionLimit");
                if (bValue == true) {
                    rAid.setStrTransactionLimit_9F92810D(Aid.get("TransactionLimit"));
                }
            }

            bValue = Aid.containsKey("ApplicationVersion");
            if (bValue == true) {
                rAid.setStrStrApplicationVersion_9F09(Aid.get("ApplicationVersion"));
            }else {
                bValue = Aid.containsKey("ApplicationVersionNumber");
                if (bValue == true) {
                    rAid.setStrStrApplicationVersion_9F09(Aid.get("ApplicationVersionNumber"));
                }
            }

            rAid.setStrTerminalActionCodesOnLine_DF8122(Aid.get("TerminalActionCodesOnLine"));
            rAid.setStrTerminalActionCodesDenial_DF8121(Aid.get("TerminalActionCodesDenial"));
            rAid.setStrTerminalActionCodesDefault_DF8120(Aid.get("TerminalActionCodesDefault"));

            bValue = Aid.containsKey("ThresholdValue");
            if (bValue == true) {
                rAid.setStrThresholdValue_DF810A(Aid.get("ThresholdValue"));
            }
            bValue = Aid.containsKey("TargetPercentage");
            if (bValue == true) {
                rAid.setStrTargetPercentage_DF810B(Aid.get("TargetPercentage"));
            }
            bValue = Aid.containsKey("MaxTargetPercentage");
            if (bValue == true) {
                rAid.setStrMaxTargetPercentage_DF810C(Aid.get("MaxTargetPercentage"));
            }

            bValue = Aid.containsKey("TerminalCountryCode");
            if (bValue == true) {
                rAid.setStrTerminalCountryCode_9F1A(Aid.get("TerminalCountryCode"));
            }

            bValue = Aid.containsKey("AdditionalTerminalCapabilities");
            if (bValue == true) {
                rAid.setStrAdditionalTerminalCapabilities_9F40(Aid.get("AdditionalTerminalCapabilities"));
            }
            bValue = Aid.containsKey("TerminalCapabilities");
            if (bValue == true) {
                rAid.setStrTerminalCapabilities_9F33(Aid.get("TerminalCapabilities"));
            }
            bValue = Aid.containsKey("AdditionalTerminalCapabilitiesExtension");
            if (bValue == true) {
                rAid.setStrAdditionalTerminalCapabilitiesExtension_DF3A(Aid.get("AdditionalTerminalCapabilitiesExtension"));
            }
            bValue = Aid.containsKey("ServiceFormatData");
            if (bValue == true) {
                rAid.setStrServiceFormatData_DF44(Aid.get("ServiceFormatData"));
            }
            bValue = Aid.containsKey("DefaultTDOL");
            if (bValue == true) {
                rAid.setStrDefaultTDOL_DF8102(Aid.get("DefaultTDOL"));
            }

            String sputAid = rAid.formTLVFormat();
            return updateAID(1, sputAid);
        }

        if (cardtype == MirCard) {
            // MirAidData branch, using its own DF tags for the TACs, risk values and limits. The
            // EMV floor limit 9F1B comes from EmvTerminalFloorLimit, else converted FloorLimit,
            // else converted ReaderContactlessFloorLimit, and is left unset when none exists. The
            // reader floor limit DF51 takes the unconverted FloorLimit or
            // ReaderContactlessFloorLimit text.
            MirAidData MirAid = new MirAidData();

            boolean bValue = Aid.containsKey("TransactionType");
            if (bValue == true) {
                MirAid.setStrTransType_DF36(Aid.get("TransactionType"));
            }
            MirAid.setStrApplicationIdentifier_9F06(Aid.get("ApplicationIdentifier"));

            bValue = Aid.containsKey("TerminalTransactionQualifiers");
            if (bValue == true) {
                MirAid.setStrTerminalTransactionQualifiers_9F66(Aid.get("TerminalTransactionQualifiers"));
            }

            bValue = Aid.containsKey("EmvTerminalFloorLimit");
            if (bValue == true) {
                MirAid.setStrEmvTerminalFloorLimit_9F1B(Aid.get("EmvTerminalFloorLimit"));
            } else {
                bValue = Aid.containsKey("FloorLimit");
                if (bValue == true) {
                    MirAid.setStrEmvTerminalFloorLimit_9F1B(Funs.DecNumStrToHexNumStr(Aid.get("FloorLimit")));
                } else {
                    bValue = Aid.containsKey("ReaderContactlessFloorLimit");
                    if (bValue == true) {
                        MirAid.setStrEmvTerminalFloorLimit_9F1B(Funs.DecNumStrToHexNumStr(Aid.get("ReaderContactlessFloorLimit")));
                    }
                }
            }
            bValue = Aid.containsKey("ApplicationVersionNumber");
            if (bValue == true) {
                MirAid.setStrApplicationVersionNumber_9F09(Aid.get("ApplicationVersionNumber"));
            } else {
                bValue = Aid.containsKey("ApplicationVersion");
                if (bValue == true) {
                    MirAid.setStrApplicationVersionNumber_9F09(Aid.get("ApplicationVersion"));
                }
            }

            MirAid.setStrTerminalActionCodesOnLine_DF12(Aid.get("TerminalActionCodesOnLine"));
            MirAid.setStrTerminalActionCodesDenial_DF13(Aid.get("TerminalActionCodesDenial"));
            MirAid.setStrTerminalActionCodesDefault_DF11(Aid.get("TerminalActionCodesDefault"));

            bValue = Aid.containsKey("ThresholdValue");
            if (bValue == true) {
                MirAid.setStrThresholdValue_DF15(Aid.get("ThresholdValue"));
            }
            bValue = Aid.containsKey("TargetPercentage");
            if (bValue == true) {
                MirAid.setStrTargetPercentage_DF17(Aid.get("TargetPercentage"));
            }
            bValue = Aid.containsKey("MaxTargetPercentage");
            if (bValue == true) {
                MirAid.setStrMaxTargetPercentage_DF16(Aid.get("MaxTargetPercentage"));
            }

            bValue = Aid.containsKey("FloorLimit");
            if (bValue == true) {
                MirAid.setStrReaderContactlessFloorLimit_DF51(Aid.get("FloorLimit"));
            } else {
                bValue = Aid.containsKey("ReaderContactlessFloorLimit");
                if (bValue == true) {
                    MirAid.setStrReaderContactlessFloorLimit_DF51(Aid.get("ReaderContactlessFloorLimit"));
                }
            }

            bValue = Aid.containsKey("NoOnDeviceCVM");
            if (bValue == true) {
                MirAid.setStrNoOnDeviceCVM_DF53(Aid.get("NoOnDeviceCVM"));
            }
            bValue = Aid.containsKey("OnDeviceCVM");
            if (bValue == true) {
                MirAid.setStrOnDeviceCVM_DF54(Aid.get("OnDeviceCVM"));
            } else {
                // Without OnDeviceCVM, DF54 copies whatever DF53 holds, as in the MAidData branch.
                MirAid.setStrOnDeviceCVM_DF54(MirAid.getStrNoOnDeviceCVM_DF53());
            }
            bValue = Aid.containsKey("CvmRequiredLimit");
            if (bValue == true) {
                MirAid.setStrReaderCVMRequiredLimit_DF52(Aid.get("CvmRequiredLimit"));
            } else {
                bValue = Aid.containsKey("ReaderCVMRequiredLimit");
                if (bValue == true) {
                    MirAid.setStrReaderCVMRequiredLimit_DF52(Aid.get("ReaderCVMRequiredLimit"));
                }
            }


            bValue = Aid.containsKey("TerminalCountryCode");
            if (bValue == true) {
                MirAid.setStrTerminalCountryCode_9F1A(Aid.get("TerminalCountryCode"));
            }
            bValue = Aid.containsKey("TerminalType");
            if (bValue == true) {
                MirAid.setStrTerminalType_9F35(Aid.get("TerminalType"));
            }
            bValue = Aid.containsKey("DefaultTDOL");
            if (bValue == true) {
                MirAid.setStrDefaultTDOL_DF19(Aid.get("DefaultTDOL"));
            }
            bValue = Aid.containsKey("DefaultDDOL");
            if (bValue == true) {
                MirAid.setStrDefaultDDOL_DF14(Aid.get("DefaultDDOL"));
            }

            bValue = Aid.containsKey("TPMCapabilities");
            if (bValue == true) {
                MirAid.setStrTermTPMCapabilities_DF55(Aid.get("TPMCapabilities"));
            }

            bValue = Aid.containsKey("TransactionRecoveryLimit");
            if (bValue == true) {
                MirAid.setStrTransactionRecoveryLimit_DF56(Aid.get("TransactionRecoveryLimit"));
            }

            bValue = Aid.containsKey("DataExchangeTagList");
            if (bValue == true) {
                MirAid.setStrDataExchangeTagList_DF04(Aid.get("DataExchangeTagList"));
            }

            bValue = Aid.containsKey("AcquirerIdentifier");
            if (bValue == true) {
                MirAid.setStrAcquirerIdentifier_9F01(Aid.get("AcquirerIdentifier"));
            }
            bValue = Aid.containsKey("TerminalCapabilities");
            if (bValue == true) {
                MirAid.setStrTerminalCapabilities_9F33(Aid.get("TerminalCapabilities"));
            }

            // The TLV text is hex-decoded and loaded straight into the Mir kernel, bypassing
            // updateAID(int, String). The result is true only for a native return of 0.
            byte[] byCTAid = Funs.StrToHexByte(MirAid.formTLVFormat());
            return MirApiJni.NativeUpdateAID(byCTAid, byCTAid.length) == 0 ? true : false;
        }
        return false;
    }

}
