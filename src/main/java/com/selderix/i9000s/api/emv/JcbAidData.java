/*
 * Holds one contactless application's terminal settings as hex-digit strings, each keyed by the
 * EMV tag in its field name, and turns them into one hex TLV string. Fields start with defaults or
 * null, setters overwrite them and getters return them unchanged. formTLVFormat() encodes the
 * fields through the private helper in a fixed tag order and skips optional fields that are still
 * null. It wraps the result in a 7F00 template inside a 7F30 template and puts the DF36 entry
 * ahead of both. Nothing is encoded before that call, so setters may run in any order.
 */
package com.selderix.i9000s.api.emv;

public class JcbAidData {
    /**
     * Each value is written as hex digits, two per byte, and is copied into the output as written.
     * The tag passed for each field in formTLVFormat() matches the suffix of its name, and fields
     * with a non-null default here are always encoded.
     */
    private String strTransType_DF36 = "00";
    private String strApplicationIdentifier_9F06 = "A000000003";
    private String strConfigurationCombinationOptions_9F92810B = "7B00";
    private String strStaticTerminalInterchangeProfile_9F92810C = "708000";
    private String strTransactionLimit_9F92810D = "000000015000";
    private String strFloorLimit_9F92810F = "000000010000";
    private String strCvmRequiredLimit_9F92810E = "000000005000";
    private String strEmvTerminalFloorLimit_9F1B = "00004E20";
    private String strStrApplicationVersion_9F09 = "0001";
    private String strTerminalActionCodesOnLine_DF8122 = "0000000000";
    private String strTerminalActionCodesDenial_DF8121 = "0000000000";
    private String strTerminalActionCodesDefault_DF8120 = "0000000000";
    private String StrThresholdValue_DF810A = "000000002000";
    private String StrTargetPercentage_DF810B = "00";
    private String StrMaxTargetPercentage_DF810C = "00";
    private String StrAcquirerIdentifier_9F01 = "000000000010";
    /**
     * A null default marks an optional field, as for 9F1A, 9F4E, 9F33, 9F35, DF8501 and DF8502
     * too; formTLVFormat() leaves its tag out entirely while it stays null.
     */
    private String StrMerchantCategoryCode_9F15 = null;
    private String strTerminalCountryCode_9F1A = null;
    private String StrMerchantNameAndLocation_9F4E = null;
    private String StrRemovalTimeout_9F928121 = "1000";
    private String strAppSelIndicator_DF01 = "00";
    private String strKernelID_DF02 = "05";
    private String strTerminalCapabilities_9F33 = null;
    private String strTerminalType_9F35 = null;
    private String strDefaultDDOL_DF8501 = null;
    private String strDefaultTDOL_DF8502 = null;

    // Encodes tag + one hex length byte (value byte count) + value
    private String formTLVFormat(String value, String tag) {
        // An empty value still yields its tag with a zero length, so DF01 with "" gives "DF0100".
        // A null value throws a NullPointerException here, so only the null-checked optional
        // fields may be null.
        if (value.isEmpty())
            return tag + "00";

        // The byte count is half the number of hex digits, so values are expected to have an even
        // number of digits; "7B00" has 4 digits, giving 2 and hex "2".
        String length = Integer.toHexString(value.length() / 2);

        // A one-digit count is padded so the length fills one byte, turning "2" into "02".
        if (length.length() < 2)
            length = "0" + length;

        // Tag, length and value are joined with no separators; the default 9F09 value gives "9F09"
        // + "02" + "0001" = "9F09020001".
        return tag + length + value;
    }

    /**
     * These setters, like the lowercase ones below, store the value with no check; its format and
     * length only matter when formTLVFormat() encodes it.
     */
    public void SetStaticTerminalInterchangeProfile_9F92810C(String value) {
        this.strStaticTerminalInterchangeProfile_9F92810C = value;
    }

    public void SetStrAcquirerIdentifier_9F01(String value) {
        this.StrAcquirerIdentifier_9F01 = value;
    }

    public void SetStrMaxTargetPercentage_DF810C(String value) {
        this.StrMaxTargetPercentage_DF810C = value;
    }

    public void SetStrMerchantCategoryCode9F15(String value) {
        this.StrMerchantCategoryCode_9F15 = value;
    }

    public void SetStrMerchantNameAndLocation9F4E(String value) {
        this.StrMerchantNameAndLocation_9F4E = value;
    }

    public void SetStrRemovalTimeout_9F928121(String value) {
        this.StrRemovalTimeout_9F928121 = value;
    }

    public void SetStrTargetPercentage_DF810B(String value) {
        this.StrTargetPercentage_DF810B = value;
    }

    public void SetStrThresholdValue_DF810A(String value) {
        this.StrThresholdValue_DF810A = value;
    }

    public String getStaticTerminalInterchangeProfile_9F92810C() {
        return this.strStaticTerminalInterchangeProfile_9F92810C;
    }

    public String getStrAcquirerIdentifier_9F01() {
        return this.StrAcquirerIdentifier_9F01;
    }

    public String getStrAppSelIndicator_DF01() {
        return this.strAppSelIndicator_DF01;
    }

    public String getStrApplicationIdentifier_9F06() {
        return this.strApplicationIdentifier_9F06;
    }

    public String getStrApplicationVersion_9F09() {
        return this.strStrApplicationVersion_9F09;
    }

    public String getStrConfigurationCombinationOptions_9F92810B() {
        return this.strConfigurationCombinationOptions_9F92810B;
    }

    public String getStrCvmRequiredLimit_9F92810E() {
        return this.strCvmRequiredLimit_9F92810E;
    }

    public String getStrDefaultDDOL_DF8501() {
        return this.strDefaultDDOL_DF8501;
    }

    public String getStrDefaultTDOL_DF8502() {
        return this.strDefaultTDOL_DF8502;
    }

    public String getStrEmvTerminalFloorLimit_9F1B() {
        return this.strEmvTerminalFloorLimit_9F1B;
    }

    public String getStrFloorLimit_9F92810F() {
        return this.strFloorLimit_9F92810F;
    }

    public String getStrKernelID_DF02() {
        return this.strKernelID_DF02;
    }

    public String getStrMaxTargetPercentage_DF810C() {
        return this.StrMaxTargetPercentage_DF810C;
    }

    public String getStrMerchantCategoryCode9F15() {
        return this.StrMerchantCategoryCode_9F15;
    }

    public String getStrMerchantNameAndLocation9F4E() {
        return this.StrMerchantNameAndLocation_9F4E;
    }

    public String getStrRemovalTimeout_9F928121() {
        return this.StrRemovalTimeout_9F928121;
    }

    public String getStrTargetPercentage_DF810B() {
        return this.StrTargetPercentage_DF810B;
    }

    public String getStrTerminalActionCodesDefault_DF8120() {
        return this.strTerminalActionCodesDefault_DF8120;
    }

    public String getStrTerminalActionCodesDenial_DF8121() {
        return this.strTerminalActionCodesDenial_DF8121;
    }

    public String getStrTerminalActionCodesOnLine_DF8122() {
        return this.strTerminalActionCodesOnLine_DF8122;
    }

    public String getStrTerminalCapabilities_9F33() {
        return this.strTerminalCapabilities_9F33;
    }

    public String getStrTerminalCountryCode_9F1A() {
        return this.strTerminalCountryCode_9F1A;
    }

    public String getStrTerminalType_9F35() {
        return this.strTerminalType_9F35;
    }

    public String getStrThresholdValue_DF810A() {
        return this.StrThresholdValue_DF810A;
    }

    public String getStrTransType_DF36() {
        return this.strTransType_DF36;
    }

    public String getStrTransactionLimit_9F92810D() {
        return this.strTransactionLimit_9F92810D;
    }

    public void setStrAppSelIndicator_DF01(String strAppSelIndicator_DF01) {
        this.strAppSelIndicator_DF01 = strAppSelIndicator_DF01;
    }

    public void setStrApplicationIdentifier_9F06(String strApplicationIdentifier_9F06) {
        this.strApplicationIdentifier_9F06 = strApplicationIdentifier_9F06;
    }

    public void setStrApplicationVersion_9F09(String strStrApplicationVersion_9F09) {
        this.strStrApplicationVersion_9F09 = strStrApplicationVersion_9F09;
    }

    public void setStrConfigurationCombinationOptions_9F92810B(String strConfigurationCombinationOptions_9F92810B) {
        this.strConfigurationCombinationOptions_9F92810B = strConfigurationCombinationOptions_9F92810B;
    }

    public void setStrCvmRequiredLimit_9F92810E(String strCvmRequiredLimit_9F92810E) {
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
        this.strFloorLimit_9F92810F = strFloorLimit_9F92810F;
    }

    public void setStrKernelID_DF02(String strKernelID_DF02) {
        this.strKernelID_DF02 = strKernelID_DF02;
    }

    public void setStrTerminalActionCodesDefault_DF8120(String strTerminalActionCodesDefault_DF8120) {
        this.strTerminalActionCodesDefault_DF8120 = strTerminalActionCodesDefault_DF8120;
    }

    public void setStrTerminalActionCodesDenial_DF8121(String strTerminalActionCodesDenial_DF8121) {
        this.strTerminalActionCodesDenial_DF8121 = strTerminalActionCodesDenial_DF8121;
    }

    public void setStrTerminalActionCodesOnLine_DF8122(String strTerminalActionCodesOnLine_DF8122) {
        this.strTerminalActionCodesOnLine_DF8122 = strTerminalActionCodesOnLine_DF8122;
    }

    public void setStrTerminalCapabilities_9F33(String strTerminalCapabilities_9F33) {
        this.strTerminalCapabilities_9F33 = strTerminalCapabilities_9F33;
    }

    public void setStrTerminalCountryCode_9F1A(String strTerminalCountryCode_9F1A) {
        this.strTerminalCountryCode_9F1A = strTerminalCountryCode_9F1A;
    }

    public void setStrTerminalType_9F35(String strTerminalType_9F35) {
        this.strTerminalType_9F35 = strTerminalType_9F35;
    }

    public void setStrTransType_DF36(String strTransType_DF36) {
        this.strTransType_DF36 = strTransType_DF36;
    }

    public void setStrTransactionLimit_9F92810D(String strTransactionLimit_9F92810D) {
        this.strTransactionLimit_9F92810D = strTransactionLimit_9F92810D;
    }

    @Override
    public String toString() {
        return "";
    }

    /**
     * Builds the message in three layers: the inner field list, its 7F00 and 7F30 wrappers, and
     * the leading DF36 entry. Every field without a null check must be non-null here, since the
     * helper calls isEmpty() on it.
     */
    public String formTLVFormat() {
        // Fields are appended in a fixed order, not sorted by tag: 9F06, the 9F9281xx values,
        // 9F1B, 9F09, the three action codes, the DF810x values and then 9F01.
        String result = ((((("" + formTLVFormat(strApplicationIdentifier_9F06, "9F06")) + formTLVFormat(strConfigurationCombinationOptions_9F92810B, "9F92810B")) + formTLVFormat(strStaticTerminalInterchangeProfile_9F92810C, "9F92810C")) + formTLVFormat(strTransactionLimit_9F92810D, "9F92810D")) + formTLVFormat(strFloorLimit_9F92810F, "9F92810F")) + formTLVFormat(strCvmRequiredLimit_9F92810E, "9F92810E");
        String prefix = (((((result + formTLVFormat(strEmvTerminalFloorLimit_9F1B, "9F1B")) + formTLVFormat(strStrApplicationVersion_9F09, "9F09")) + formTLVFormat(strTerminalActionCodesOnLine_DF8122, "DF8122")) + formTLVFormat(strTerminalActionCodesDenial_DF8121, "DF8121")) + formTLVFormat(strTerminalActionCodesDefault_DF8120, "DF8120")) + formTLVFormat(StrThresholdValue_DF810A, "DF810A");
        String temp = ((prefix + formTLVFormat(StrTargetPercentage_DF810B, "DF810B")) + formTLVFormat(StrMaxTargetPercentage_DF810C, "DF810C")) + formTLVFormat(StrAcquirerIdentifier_9F01, "9F01");
        // Each optional tag is appended only when set, and its place in the order is the same
        // whether or not earlier optional tags are present.
        if (this.StrMerchantCategoryCode_9F15 != null)
            temp = temp + formTLVFormat(this.StrMerchantCategoryCode_9F15, "9F15");
        String fields = temp;
        if (this.StrMerchantNameAndLocation_9F4E != null)
            fields = fields + formTLVFormat(this.StrMerchantNameAndLocation_9F4E, "9F4E");
        // 9F928121, DF01 and DF02 have non-null defaults, so they always sit between the optional
        // 9F4E and 9F33 entries.
        fields = ((fields + formTLVFormat(this.StrRemovalTimeout_9F928121, "9F928121")) + formTLVFormat(strAppSelIndicator_DF01, "DF01")) + formTLVFormat(strKernelID_DF02, "DF02");
        if (this.strTerminalCapabilities_9F33 != null)
            fields = fields + formTLVFormat(this.strTerminalCapabilities_9F33, "9F33");
        temp = fields;
        if (this.strTerminalCountryCode_9F1A != null)
            temp = fields + formTLVFormat(this.strTerminalCountryCode_9F1A, "9F1A");
        result = temp;
        if (this.strTerminalType_9F35 != null)
            result = temp + formTLVFormat(this.strTerminalType_9F35, "9F35");
        String withDdol = result;
        // DF8501 and DF8502 come last inside the inner template, in that order.
        if (this.strDefaultDDOL_DF8501 != null)
            withDdol = result + formTLVFormat(this.strDefaultDDOL_DF8501, "DF8501");
        result = withDdol;
        if (this.strDefaultTDOL_DF8502 != null)
            result = withDdol + formTLVFormat(this.strDefaultTDOL_DF8502, "DF8502");
        // Wrap the fields in template 7F00, then in template 7F30, each with a long-form length
        fields = (result.length() / 2 <= 255) ? "7F0081" + Integer.toHexString(result.length() / 2) + result : "7F00820" + Integer.toHexString(result.length() / 2) + result;
        // Each wrapper counts the bytes it encloses. Up to 255 bytes it writes 81 and the hex
        // count; above that it writes 82, a 0 and the hex count, so 300 bytes gives "82" + "0" +
        // "12c". With a 120-byte field list, 7F00 gets "8178", and the 7F30 count includes the
        // 4-byte 7F00 header, so it is 124, written "817c".
        temp = (fields.length() / 2 <= 255) ? "7F3081" + Integer.toHexString(fields.length() / 2) + fields : "7F30820" + Integer.toHexString(fields.length() / 2) + fields;
        // DF36 is encoded outside both templates; the default "00" becomes "DF360100".
        result = formTLVFormat(strTransType_DF36, "DF36");
        // The DF36 entry comes before the 7F30 template, so the returned string starts with "DF36"
        // and then "7F30".
        return result + temp;
    }

}
