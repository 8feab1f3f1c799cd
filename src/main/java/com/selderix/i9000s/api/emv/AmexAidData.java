/*
 * Holds one contactless AID's terminal parameters as hex strings, each field named with an
 * EMV-style tag, and turns them into a single hex TLV message. Setters can overwrite fields in any
 * order. Nothing is encoded until formTLVFormat() is called, and that call reads every field as it
 * stands at that moment. The no-argument formTLVFormat() builds each tag-length-value with the
 * private helper and skips optional fields left null. It appends a pre-encoded 3F02 block as is,
 * wraps the body first in 7F00 and then in 7F30, and puts a DF36 TLV in front.
 */
package com.selderix.i9000s.api.emv;

public class AmexAidData {
    /**
     * Emitted outside the 7F30 wrapper as the first TLV of the result, not inside the body with
     * the other fields.
     */
    private String strTransType_DF36 = "00";  //交易类型
    private String strApplicationIdentifier_9F06 = "A000000003";  //AID
    private String strTerminalTransactionQualifiers_9F6E = "58000000";   //终端交易条件
    private String strContactlessReaderCapabilities_9F6D = "C8";   //非接触式读卡器能力 //CTLS
    /**
     * Limits are kept as text and encoded exactly as stored; nothing here checks that they are
     * numeric or of a set width.
     */
    private String strTransactionLimit_9F92810D = "000000015000"; //非接终端支持的单笔交易限额
    private String strFloorLimit_9F92810F = "000000010000";  //非接触终端脱机最低限额
    private String strCvmRequiredLimit_9F92810E = "000000005000"; //非接触终端支持的CVM限额
    private String strLimitSwitch_9F92810A = "FE00";  //非接触式交易限制开关
    private String strEmvTerminalFloorLimit_9F1B = "00004E20"; //EMV感应终端最低限额
    private String strStrApplicationVersion_9F09 = "0001"; // 终端支持的应用版本号
    /**
     * Null by default, so 9F1A is left out of the output until a setter supplies a value; the same
     * holds for 9F40, 9F33, DF8501, DF8502 and 3F01.
     */
    private String strTerminalCountryCode_9F1A = null;  //EMV终端国家代码
    private String strTerminalActionCodesOnLine_DF8122 = "0000000000";  //终端行动码联机
    private String strTerminalActionCodesDenial_DF8121 = "0000000000";  //终端行动码拒绝
    private String strTerminalActionCodesDefault_DF8120 = "0000000000";  //终端行动码默认
    /**
     * Encoded under tag 9F928102 on every call; its setter is spelled with a capital S, unlike the
     * other setters.
     */
    private String StrAmexRandom_9F928102 = "38";
    private String strAdditionalTerminalCapabilities_9F40 = null;
    private String strTerminalCapabilities_9F33 = null;  //终端能力
    private String strAppSelIndicator_DF01 = "00"; //应用选择指示符
    private String strTerminalType_9F35 = "22";  //终端类型
    /**
     * Wrapped in a 3F01 TLV when encoded, so it takes the bare DF07 and 9F92811x entries that
     * AmexDRL.formTLVFormat() returns for a default entry.
     */
    private String strDRLDefault_3F01 = null; //default DRL 3F01
    /**
     * Appended to the body with no tag or length added, so it must already be complete TLV, such
     * as what AmexDRL.formTLVFormat() returns for a non-default entry, already framed in 3F02.
     */
    private String strDRLNormal_3F02 = null; //其他 DRL 3F02
    private String strDefaultTDOL_DF8502 = null; //DF8502
    private String strDefaultDDOL_DF8501 = null;//DF8501
    private String strKernelID_DF02 = "04"; //内核ID

    /**
     * Builds tag plus a one-byte length plus the value, where the length is the value's character
     * count halved, in lowercase hex, padded to two digits; e.g. tag 9F35 with value 22 gives
     * 9F350122. An empty value gives the tag followed by 00. A null value throws
     * NullPointerException from isEmpty, which is why the optional fields are checked before this
     * is called.
     */
    private String formTLVFormat(String str, String tag){
        String ret;
        String length;
        if(str.isEmpty()){
            ret = tag + "00";
            return ret;
        }
        // The division drops an odd trailing character, so values must hold whole bytes written as
        // pairs of hex digits.
        length = Integer.toHexString(str.length() / 2);
        if (length.length()<2) {
            length = "0" + length;
        }
        ret = tag + length + str;
        return ret;
    }

    public void SetStrAmexRandom_9F928102(String id) {
        StrAmexRandom_9F928102 = id;
    }

    public String getStrAdditionalTerminalCapabilities_9F40() {
        return strAdditionalTerminalCapabilities_9F40;
    }

    public String getStrAmexRandom_9F928102() {
        return StrAmexRandom_9F928102;
    }

    public String getStrAppSelIndicator_DF01() {
        return strAppSelIndicator_DF01;
    }

    public String getStrApplicationIdentifier_9F06() {
        return strApplicationIdentifier_9F06;
    }

    public String getStrApplicationVersion_9F09() {
        return strStrApplicationVersion_9F09;
    }

    public String getStrContactlessReaderCapabilities_9F6D() {
        return strContactlessReaderCapabilities_9F6D;
    }

    public String getStrCvmRequiredLimit_9F92810E() {
        return strCvmRequiredLimit_9F92810E;
    }

    public String getStrDRLDefault_3F01() {
        return strDRLDefault_3F01;
    }

    public String getStrDRLNormal_3F02() {
        return strDRLNormal_3F02;
    }

    public String getStrDefaultDDOL_DF8501() {
        return strDefaultDDOL_DF8501;
    }

    public String getStrDefaultTDOL_DF8502() {
        return strDefaultTDOL_DF8502;
    }

    public String getStrEmvTerminalFloorLimit_9F1B() {
        return strEmvTerminalFloorLimit_9F1B;
    }

    public String getStrFloorLimit_9F92810F() {
        return strFloorLimit_9F92810F;
    }

    public String getStrKernelID_DF02() {
        return strKernelID_DF02;
    }

    public String getStrLimitSwitch_9F92810A() {
        return strLimitSwitch_9F92810A;
    }

    public String getStrTerminalActionCodesDefault_DF8120() {
        return strTerminalActionCodesDefault_DF8120;
    }

    public String getStrTerminalActionCodesDenial_DF8121() {
        return strTerminalActionCodesDenial_DF8121;
    }

    public String getStrTerminalActionCodesOnLine_DF8122() {
        return strTerminalActionCodesOnLine_DF8122;
    }

    public String getStrTerminalCapabilities_9F33() {
        return strTerminalCapabilities_9F33;
    }

    public String getStrTerminalCountryCode_9F1A() {
        return strTerminalCountryCode_9F1A;
    }

    public String getStrTerminalType_9F35() {
        return strTerminalType_9F35;
    }

    public String getStrTransType_DF36() {
        return strTransType_DF36;
    }

    public String getStrTransactionLimit_9F92810D() {
        return strTransactionLimit_9F92810D;
    }

    public String getTerminalTransactionQualifiers_9F6E() {
        return strTerminalTransactionQualifiers_9F6E;
    }

    public void setStrAdditionalTerminalCapabilities_9F40(String str) {
        strAdditionalTerminalCapabilities_9F40 = str;
    }

    public void setStrAppSelIndicator_DF01(String str) {
        strAppSelIndicator_DF01 = str;
    }

    public void setStrApplicationIdentifier_9F06(String str) {
        strApplicationIdentifier_9F06 = str;
    }

    public void setStrApplicationVersion_9F09(String str) {
        strStrApplicationVersion_9F09 = str;
    }

    public void setStrContactlessReaderCapabilities_9F6D(String str) {
        strContactlessReaderCapabilities_9F6D = str;
    }

    public void setStrCvmRequiredLimit_9F92810E(String str) {
        strCvmRequiredLimit_9F92810E = str;
    }

    public void setStrDRLDefault_3F01(String str) {
        strDRLDefault_3F01 = str;
    }

    public void setStrDRLNormal_3F02(String str) {
        strDRLNormal_3F02 = str;
    }

    public void setStrDefaultDDOL_DF8501(String str) {
        strDefaultDDOL_DF8501 = str;
    }

    public void setStrDefaultTDOL_DF8502(String str) {
        strDefaultTDOL_DF8502 = str;
    }

    public void setStrEmvTerminalFloorLimit_9F1B(String str) {
        strEmvTerminalFloorLimit_9F1B = str;
    }

    public void setStrFloorLimit_9F92810F(String str) {
        strFloorLimit_9F92810F = str;
    }

    public void setStrKernelID_DF02(String str) {
        strKernelID_DF02 = str;
    }

    public void setStrLimitSwitch_9F92810A(String str) {
        strLimitSwitch_9F92810A = str;
    }

    public void setStrTerminalActionCodesDefault_DF8120(String str) {
        strTerminalActionCodesDefault_DF8120 = str;
    }

    public void setStrTerminalActionCodesDenial_DF8121(String str) {
        strTerminalActionCodesDenial_DF8121 = str;
    }

    public void setStrTerminalActionCodesOnLine_DF8122(String str) {
        strTerminalActionCodesOnLine_DF8122 = str;
    }

    public void setStrTerminalCapabilities_9F33(String str) {
        strTerminalCapabilities_9F33 = str;
    }

    public void setStrTerminalCountryCode_9F1A(String str) {
        strTerminalCountryCode_9F1A = str;
    }

    public void setStrTerminalType_9F35(String str) {
        strTerminalType_9F35 = str;
    }

    public void setStrTransType_DF36(String str) {
        strTransType_DF36 = str;
    }

    public void setStrTransactionLimit_9F92810D(String str) {
        strTransactionLimit_9F92810D = str;
    }

    public void setTerminalTransactionQualifiers_9F6E(String str) {
        strTerminalTransactionQualifiers_9F6E = str;
    }

    /**
     * Reports the AID, the three 9F9281 limits, the limit switch and 9F1B; the other labelled
     * slots are written as empty text.
     */
    @Override
    public String toString() {
        return new StringBuilder("AidData{strTransType_DF36='")
                .append("")
                .append("', strApplicationIdentifier_9F06='").append(strApplicationIdentifier_9F06)
                .append("', strTerminalTransactionQualifiers_9F66='").append("").append("', strTransactionLimit_9F92810D='").append(strTransactionLimit_9F92810D)
                .append("', strFloorLimit_9F92810F='").append(strFloorLimit_9F92810F)
                .append("', strCvmRequiredLimit_9F92810E='").append(strCvmRequiredLimit_9F92810E)
                .append("', strLimitSwitch_9F92810A='").append(strLimitSwitch_9F92810A)
                .append("', strEmvTerminalFloorLimit_9F1B='").append(strEmvTerminalFloorLimit_9F1B)
                .append("', strKernelToUse_9F928101='").append("").append("'}").toString();
    }

    /**
     * The order of these calls fixes the order of TLVs in the body; reordering them changes the
     * output even when the values are the same.
     */
    public String formTLVFormat(){
        String str = "";
        str = str + formTLVFormat(strApplicationIdentifier_9F06, "9F06");
        str = str + formTLVFormat(strTerminalTransactionQualifiers_9F6E, "9F6E");
        str = str + formTLVFormat(strContactlessReaderCapabilities_9F6D, "9F6D");
        str = str + formTLVFormat(strTransactionLimit_9F92810D, "9F92810D");
        str = str + formTLVFormat(strFloorLimit_9F92810F, "9F92810F");
        str = str + formTLVFormat(strCvmRequiredLimit_9F92810E, "9F92810E");
        str = str + formTLVFormat(strLimitSwitch_9F92810A, "9F92810A");
        str = str + formTLVFormat(strEmvTerminalFloorLimit_9F1B, "9F1B");
        str = str + formTLVFormat(strStrApplicationVersion_9F09, "9F09");
        str = str + formTLVFormat(strTerminalActionCodesOnLine_DF8122, "DF8122");
        str = str + formTLVFormat(strTerminalActionCodesDenial_DF8121, "DF8121");
        str = str + formTLVFormat(strTerminalActionCodesDefault_DF8120, "DF8120");
        str = str + formTLVFormat(StrAmexRandom_9F928102, "9F928102");
        // Null optional fields are skipped rather than encoded as empty, since the helper cannot
        // take null.
        if (strTerminalCountryCode_9F1A != null)
            str = str + formTLVFormat(strTerminalCountryCode_9F1A, "9F1A");
        if(strAdditionalTerminalCapabilities_9F40 != null)
            str = str + formTLVFormat(strAdditionalTerminalCapabilities_9F40, "9F40");
        if(strTerminalCapabilities_9F33 != null)
            str = str + formTLVFormat(strTerminalCapabilities_9F33, "9F33");
        str = str + formTLVFormat(strAppSelIndicator_DF01, "DF01");
        str = str + formTLVFormat(strKernelID_DF02, "DF02");
        str = str + formTLVFormat(strTerminalType_9F35, "9F35");
        if(strDefaultDDOL_DF8501 != null)
            str = str + formTLVFormat(strDefaultDDOL_DF8501, "DF8501");
        if(strDefaultTDOL_DF8502 != null)
            str = str + formTLVFormat(strDefaultTDOL_DF8502, "DF8502");
        if(strDRLDefault_3F01 != null)
            str = str + formTLVFormat(strDRLDefault_3F01, "3F01");
        // already TLV-encoded by AmexDRL
        if(strDRLNormal_3F02 != null)
            str = str + strDRLNormal_3F02;
        // Wraps the body in tag 7F00 with a length from the body's byte count. Up to 127 bytes the
        // count follows directly. From 128 to 255 bytes it gets an 81 prefix. Larger bodies get
        // 82, with a literal 0 padding the count to four digits; e.g. 300 bytes gives 7F0082012c.
        String val;
        val = "";
        if((str.length() / 2) <= 127){
            val = "7F00" +
                    Integer.toHexString(str.length() / 2) +
                    str;
        }else if((str.length() / 2) <= 255){
            val = "7F0081" +
                    Integer.toHexString(str.length() / 2) +
                    str;
        }else {
            val = "7F00820" +
                    Integer.toHexString(str.length() / 2) +
                    str;
        }
        // The same length rule is applied again around the 7F00 block, which is 4 to 6 bytes
        // longer than the body. For example, a 150-byte body gives a 154-byte 7F00 block (7F00,
        // 81, 96, body), which is then prefixed with 7F30819a.
        String val1;
        if((val.length() / 2) <= 127){
            val1 = "7F30" +
                    Integer.toHexString(val.length() / 2) +
                    val;
        }else if((val.length() / 2) <= 255){
            val1 = "7F3081" +
                    Integer.toHexString(val.length() / 2) +
                    val;
        }else {
            val1 = "7F30820" +
                    Integer.toHexString(val.length() / 2) +
                    val;
        }
        // DF36 is placed ahead of the 7F30 block rather than inside it, so the transaction type is
        // the first item in the returned string.
        return formTLVFormat(strTransType_DF36, "DF36") + val1;
    }
}
