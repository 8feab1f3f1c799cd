/*
 * Holds one application's contactless parameters as hex strings and serialises them into a single
 * nested tag-length-value string. The public formTLVFormat() encodes each field through the
 * private two-argument formTLVFormat. It then wraps most items in a 7F00 template placed after the
 * 9F06 item, wraps both in 7F30, and puts DF36 in front. The three limit setters ignore values
 * that are not exactly 12 characters long. Four fields default to null and are left out of the
 * output until they are set.
 */
package com.selderix.i9000s.api.emv;

public class VAidData {
    /**
     * Encoded last but placed first, outside both 7F30 and 7F00.
     */
    private String strTransType_DF36 = "00";
    /**
     * Five bytes, so it encodes as 9F0605A000000003, eight bytes that the 7F30 length counts but
     * the 7F00 length does not.
     */
    private String strApplicationIdentifier_9F06 = "A000000003";


    private String strTerminalTransactionQualifiers_9F66 = "36004000";
    /**
     * The three limit fields hold 12 characters, which is six bytes, and their setters keep the
     * old value when given any other length.
     */
    private String strTransactionLimit_9F92810D = "000000100000";
    private String strFloorLimit_9F92810F = "000000008000";
    private String strCvmRequiredLimit_9F92810E = "000000010000";
    private String strLimitSwitch_9F92810A = "FE00";
    private String strEmvTerminalFloorLimit_9F1B = "00002710";
    private String strKernelToUse_9F928101 = "01";
    private String strProRestrictionDisable_9F928102 = "00";
    private String strAppSelIndicator_DF01 = "00";
    private String strKernelID_DF02 = "03";

    private String strTerminalType_9F35 = "22";
    /**
     * Null here means the tag is omitted from formTLVFormat(); setting "" instead emits the tag
     * with length 00.
     */
    private String strDefaultTDOL_DF8502 = null;
    /**
     * Emitted unconditionally, as are the fields above, so setting it to null makes
     * formTLVFormat() throw NullPointerException at isEmpty().
     */
    private String strDefaultDDOL_DF8501 = "9F3704";// default: 9F3704
    private String strTerminalCapabilities_9F33 = null;
    private String strProgramID_DF5A = null;
    private String strTerminalCountryCode_9F1A = null;


    // builds tag + one-byte hex length + value; an empty value gives length "00"
    private String formTLVFormat(String str, String strTag) {
        int len = 0;
        String tmp = null;
        String ret = "";
        String strHex;
        // A null str throws NullPointerException here; the caller null-checks only the four
        // optional fields.
        if (str.isEmpty()) {
            ret = strTag + "00";
        } else {

            // Two hex characters per byte, rounding down: "9F3704" gives 3, padded to "03", so the
            // item is DF8501039F3704.
            len = str.length() / 2;

            // The output is lowercase, so 10 bytes becomes "0a", whereas LengthPrefixer uppercases
            // its lengths.
            strHex = Integer.toHexString(len);
            // Pads only up to two digits; a value over 255 bytes yields three or more.
            if (strHex.length() < 2) {
                strHex = "0" + strHex;
            }
            tmp = strTag + strHex;
            ret = tmp + str;
        }
        return ret;
    }

    public String getStrAppSelIndicator_DF01() {
        return strAppSelIndicator_DF01;
    }

    public String getStrApplicationIdentifier_9F06() {
        return strApplicationIdentifier_9F06;
    }

    public String getStrCvmRequiredLimit_9F92810E() {
        return strCvmRequiredLimit_9F92810E;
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

    public String getStrKernelToUse_9F928101() {
        return strKernelToUse_9F928101;
    }

    public String getStrLimitSwitch_9F92810A() {
        return strLimitSwitch_9F92810A;
    }

    public String getStrProRestrictionDisable_9F928102() {
        return strProRestrictionDisable_9F928102;
    }

    public String getStrProgramID_DF5A() {
        return strProgramID_DF5A;
    }

    public String getStrTerminalCapabilities_9F33() {
        return strTerminalCapabilities_9F33;
    }

    public String getStrTerminalCountryCode_9F1A() {
        return strTerminalCountryCode_9F1A;
    }

    public String getStrTerminalTransactionQualifiers_9F66() {
        return strTerminalTransactionQualifiers_9F66;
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

    public void setStrAppSelIndicator_DF01(String strAppSelIndicator_DF01) {
        this.strAppSelIndicator_DF01 = strAppSelIndicator_DF01;
    }

    public void setStrApplicationIdentifier_9F06(String strApplicationIdentifier_9F06) {
        this.strApplicationIdentifier_9F06 = strApplicationIdentifier_9F06;
    }

    public void setStrCvmRequiredLimit_9F92810E(String strCvmRequiredLimit_9F92810E) {
        // Any length other than 12 is dropped without error and the previous value stays; null
        // throws NullPointerException from length().
        if (strCvmRequiredLimit_9F92810E.length() != 12) return;
        this.strCvmRequiredLimit_9F92810E = strCvmRequiredLimit_9F92810E;
    }

    public void setStrDefaultDDOL_DF8501(String strDefaultDDOL_DF8501) {
        this.strDefaultDDOL_DF8501 = strDefaultDDOL_DF8501;
    }

    public void setStrDefaultTDOL_DF8502(String strDefaultTDOL_DF8502) {
        this.strDefaultTDOL_DF8502 = strDefaultTDOL_DF8502;
    }

    public void setStrEmvTerminalFloorLimit_9F1B(String strEmvTerminalFloorLimit_9F1B) {
        this.strEmvTerminalFloorLimit_9F1B = strEmvTerminalFloorLimit_9F1B;
    }

    public void setStrFloorLimit_9F92810F(String strFloorLimit_9F92810F) {
        // Same 12-character rule as the CVM limit setter.
        if (strFloorLimit_9F92810F.length() != 12) return;
        this.strFloorLimit_9F92810F = strFloorLimit_9F92810F;
    }

    public void setStrKernelID_DF02(String strKernelID_DF02) {
        this.strKernelID_DF02 = strKernelID_DF02;
    }

    public void setStrKernelToUse_9F928101(String strKernelToUse_9F928101) {
        this.strKernelToUse_9F928101 = strKernelToUse_9F928101;
    }

    public void setStrLimitSwitch_9F92810A(String strLimitSwitch_9F92810A) {
        this.strLimitSwitch_9F92810A = strLimitSwitch_9F92810A;
    }

    public void setStrProRestrictionDisable_9F928102(String strProRestrictionDisable_9F928102) {
        this.strProRestrictionDisable_9F928102 = strProRestrictionDisable_9F928102;
    }

    public void setStrProgramID_DF5A(String strProgramID_DF5A) {
        this.strProgramID_DF5A = strProgramID_DF5A;
    }

    public void setStrTerminalCapabilities_9F33(String strTerminalCapabilities_9F33) {
        this.strTerminalCapabilities_9F33 = strTerminalCapabilities_9F33;
    }

    public void setStrTerminalCountryCode_9F1A(String strTerminalCountryCode_9F1A) {
        this.strTerminalCountryCode_9F1A = strTerminalCountryCode_9F1A;
    }

    public void setStrTerminalTransactionQualifiers_9F66(String strTerminalTransactionQualifiers_9F66) {
        this.strTerminalTransactionQualifiers_9F66 = strTerminalTransactionQualifiers_9F66;
    }

    public void setStrTerminalType_9F35(String strTerminalType_9F35) {
        this.strTerminalType_9F35 = strTerminalType_9F35;
    }

    public void setStrTransType_DF36(String strTransType_DF36) {
        this.strTransType_DF36 = strTransType_DF36;
    }

    public void setStrTransactionLimit_9F92810D(String strTransactionLimit_9F92810D) {
        // Same 12-character rule as the other two limit setters.
        if (strTransactionLimit_9F92810D.length() != 12) return;
        this.strTransactionLimit_9F92810D = strTransactionLimit_9F92810D;
    }

    @Override
    public String toString() {
        // Labelled AidData and lists only the first nine declared fields, so 9F928102, DF01, DF02,
        // 9F35, the DOLs, 9F33, 9F1A and DF5A never appear.
        return "AidData{" +
                "strTransType_DF36='" + strTransType_DF36 + '\'' +
                ", strApplicationIdentifier_9F06='" + strApplicationIdentifier_9F06 + '\'' +
                ", strTerminalTransactionQualifiers_9F66='" + strTerminalTransactionQualifiers_9F66 + '\'' +
                ", strTransactionLimit_9F92810D='" + strTransactionLimit_9F92810D + '\'' +
                ", strFloorLimit_9F92810F='" + strFloorLimit_9F92810F + '\'' +
                ", strCvmRequiredLimit_9F92810E='" + strCvmRequiredLimit_9F92810E + '\'' +
                ", strLimitSwitch_9F92810A='" + strLimitSwitch_9F92810A + '\'' +
                ", strEmvTerminalFloorLimit_9F1B='" + strEmvTerminalFloorLimit_9F1B + '\'' +
                ", strKernelToUse_9F928101='" + strKernelToUse_9F928101 + '\'' +
                '}';
    }

    /**
     * Produces DF36 item, 7F30, length, 9F06 item, 7F00, length, items. With all defaults the 7F00
     * content is 85 bytes, giving length "55". Adding the 8-byte AID item and the 3 bytes of 7F00
     * and its length gives 96, so 7F30 gets length "60". The 4-byte DF36 item then brings the
     * total to 103 bytes.
     */
    public String formTLVFormat() {
        String ret = "";

        // the AID stays outside the 7F00 template
        String aid = formTLVFormat(strApplicationIdentifier_9F06, "9F06");
        // Items join in this fixed order; moving one changes the output bytes but not the template
        // lengths.
        ret += formTLVFormat(strTerminalTransactionQualifiers_9F66, "9F66");
        ret += formTLVFormat(strTransactionLimit_9F92810D, "9F92810D");
        ret += formTLVFormat(strFloorLimit_9F92810F, "9F92810F");
        ret += formTLVFormat(strCvmRequiredLimit_9F92810E, "9F92810E");
        ret += formTLVFormat(strLimitSwitch_9F92810A, "9F92810A");
        ret += formTLVFormat(strEmvTerminalFloorLimit_9F1B, "9F1B");
        ret += formTLVFormat(strKernelToUse_9F928101, "9F928101");
        ret += formTLVFormat(strProRestrictionDisable_9F928102, "9F928102");
        ret += formTLVFormat(strAppSelIndicator_DF01, "DF01");
        ret += formTLVFormat(strKernelID_DF02, "DF02");
        ret += formTLVFormat(strTerminalType_9F35, "9F35");
        ret += formTLVFormat(strDefaultDDOL_DF8501, "DF8501");

        // Optional items follow the fixed ones and are added only when non-null.
        if (strTerminalCapabilities_9F33 != null)
            ret += formTLVFormat(strTerminalCapabilities_9F33, "9F33");

        if (strTerminalCountryCode_9F1A != null)
            ret += formTLVFormat(strTerminalCountryCode_9F1A, "9F1A");

        if (strDefaultTDOL_DF8502 != null)
            ret += formTLVFormat(strDefaultTDOL_DF8502, "DF8502");

        if (strProgramID_DF5A != null)
            ret += formTLVFormat(strProgramID_DF5A, "DF5A");

        // The 7F00 length covers only the items built above; when they exceed 127 bytes, 81 is
        // written between the tag and the length.
        if (ret.length() / 2 <= 127)
            ret = aid + LengthPrefixer.appendLengthPrefixed(ret, 2, new StringBuilder("7F00"), ret);
        else
            ret = aid + LengthPrefixer.appendLengthPrefixed(ret, 2, new StringBuilder("7F0081"), ret);

        // Measured again after the AID and the 7F00 template are joined, so this length includes
        // the AID item.
        if (ret.length() / 2 <= 127)
            ret = LengthPrefixer.appendLengthPrefixed(ret, 2, new StringBuilder("7F30") , ret);
        else
            ret = LengthPrefixer.appendLengthPrefixed(ret, 2, new StringBuilder("7F3081") , ret);

        // DF36 is added after both lengths are fixed, so it counts toward neither template.
        ret = formTLVFormat(strTransType_DF36, "DF36") +
                ret;
        return ret;
    }
}
