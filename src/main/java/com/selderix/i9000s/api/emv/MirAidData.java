/*
 * Holds a set of contactless application parameters as hex strings and turns them into one
 * concatenated tag-length-value hex string. Each field starts with a default value and has a
 * getter and setter pair. The public formTLVFormat() walks the fields in a fixed order and passes
 * each value, with its tag, to the private two-argument helper, which prefixes the tag and a
 * one-byte hex length. Three fields start as null and are written only once a setter gives them a
 * value. Every other field is always written, so none of them may be null when serialization runs.
 */
package com.selderix.i9000s.api.emv;

public class MirAidData {
    /**
     * Written under tag 9C, not DF36, and placed first in the serialized output.
     */
    private String strTransType_DF36 = "00";
    /**
     * Written right after the 9C entry, ahead of every appended field.
     */
    private String strApplicationIdentifier_9F06 = "A0000006581010";
    private String strAcquirerIdentifier_9F01 = "121212121212";
    private String strAdditionalTerminalCapabilities_9F40 = "0000000000";
    private String strApplicationVersionNumber_9F09 = "0002";
    private String strEmvTerminalFloorLimit_9F1B = "00004E20";
    private String strTermTPMCapabilities_DF55 = "E800";
    private String strDataExchangeTagList_DF04 = "5782";
    private String strMerchantCategoryCode_9F15 = "0000";
    private String strReaderContactlessFloorLimit_DF51 = "000000010000";
    private String strNoOnDeviceCVM_DF53 = "000001000000";
    private String strOnDeviceCVM_DF54 = "000001000000";
    private String strReaderCVMRequiredLimit_DF52 = "000000001000";
    private String strTerminalActionCodesOnLine_DF12 = "0000000000";
    private String strTerminalActionCodesDenial_DF13 = "0000000000";
    private String strTerminalActionCodesDefault_DF11 = "0000000000";
    private String strTerminalCapabilities_9F33 = "000000";
    /**
     * Null by default, so no 9F1A entry is produced until a value is set; the DF19 and DF14 fields
     * below follow the same rule.
     */
    private String strTerminalCountryCode_9F1A = null;
    private String StrThresholdValue_DF15 = "000000002000";
    private String StrTargetPercentage_DF17 = "00";
    private String StrMaxTargetPercentage_DF16 = "00";
    private String strTransactionRecoveryLimit_DF56 = "03";
    private String strTerminalType_9F35 = "22";
    private String strTerminalTransactionQualifiers_9F66 = "36004000";
    private String strAppSelIndicator_DF01 = "00";
    private String strDefaultTDOL_DF19 = null;
    private String strDefaultDDOL_DF14 = null;

    public MirAidData() {
    }

    /**
     * Builds one TLV entry from the tag, a two-digit hex byte count and the value. The value is
     * read as hex text at two characters per byte, so its character length is halved: "0002" gives
     * 4/2 = 2, hex "2", padded to "02", and the result is "9F09020002". Integer division rounds an
     * odd character count down. A null value throws NullPointerException at isEmpty.
     */
    private String formTLVFormat (String strValue, String strTag) {
        // An empty value yields the tag with a zero length and no value bytes; for tag "DF01" that
        // is "DF0100".
        if(strValue.isEmpty())
            return strTag+"00";
        // Counts above 255 bytes produce three or more hex digits, and the padding below leaves
        // them as they are.
        String length = Integer.toHexString(strValue.length()/2);
        // Counts 0 to 15 give a single hex digit, and the padding makes it two; a count of 7
        // becomes "07".
        if(length.length()<2)
            length="0"+length;
        return strTag + length + strValue;
    }

    public String getStrAcquirerIdentifier_9F01() {
        return strAcquirerIdentifier_9F01;
    }

    public String getStrAdditionalTerminalCapabilities_9F40() {
        return strAdditionalTerminalCapabilities_9F40;
    }

    public String getStrAppSelIndicator_DF01() {
        return strAppSelIndicator_DF01;
    }

    public String getStrApplicationIdentifier_9F06() {
        return strApplicationIdentifier_9F06;
    }

    public String getStrApplicationVersionNumber_9F09() {
        return strApplicationVersionNumber_9F09;
    }

    public String getStrDataExchangeTagList_DF04() {
        return strDataExchangeTagList_DF04;
    }

    public String getStrDefaultDDOL_DF14() {
        return strDefaultDDOL_DF14;
    }

    public String getStrDefaultTDOL_DF19() {
        return strDefaultTDOL_DF19;
    }

    public String getStrEmvTerminalFloorLimit_9F1B() {
        return strEmvTerminalFloorLimit_9F1B;
    }

    public String getStrMaxTargetPercentage_DF16() {
        return StrMaxTargetPercentage_DF16;
    }

    public String getStrMerchantCategoryCode_9F15() {
        return strMerchantCategoryCode_9F15;
    }

    public String getStrNoOnDeviceCVM_DF53() {
        return strNoOnDeviceCVM_DF53;
    }

    public String getStrOnDeviceCVM_DF54() {
        return strOnDeviceCVM_DF54;
    }

    public String getStrReaderCVMRequiredLimit_DF52() {
        return strReaderCVMRequiredLimit_DF52;
    }

    public String getStrReaderContactlessFloorLimit_DF51() {
        return strReaderContactlessFloorLimit_DF51;
    }

    public String getStrTargetPercentage_DF17() {
        return StrTargetPercentage_DF17;
    }

    public String getStrTermTPMCapabilities_DF55() {
        return strTermTPMCapabilities_DF55;
    }

    public String getStrTerminalActionCodesDefault_DF11() {
        return strTerminalActionCodesDefault_DF11;
    }

    public String getStrTerminalActionCodesDenial_DF13() {
        return strTerminalActionCodesDenial_DF13;
    }

    public String getStrTerminalActionCodesOnLine_DF12() {
        return strTerminalActionCodesOnLine_DF12;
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

    public String getStrThresholdValue_DF15() {
        return StrThresholdValue_DF15;
    }

    public String getStrTransType_DF36() {
        return strTransType_DF36;
    }

    public String getStrTransactionRecoveryLimit_DF56() {
        return strTransactionRecoveryLimit_DF56;
    }

    /**
     * Setters store the string as given, with no format or length check. Passing null for any
     * field other than 9F1A, DF14 or DF19 makes the next formTLVFormat() call throw.
     */
    public void setStrAcquirerIdentifier_9F01(String strAcquirerIdentifier_9F01) {
        this.strAcquirerIdentifier_9F01 = strAcquirerIdentifier_9F01;
    }

    public void setStrAdditionalTerminalCapabilities_9F40(String strAdditionalTerminalCapabilities_9F40) {
        this.strAdditionalTerminalCapabilities_9F40 = strAdditionalTerminalCapabilities_9F40;
    }

    public void setStrAppSelIndicator_DF01(String strAppSelIndicator_DF01) {
        this.strAppSelIndicator_DF01 = strAppSelIndicator_DF01;
    }

    public void setStrApplicationIdentifier_9F06(String strApplicationIdentifier_9F06) {
        this.strApplicationIdentifier_9F06 = strApplicationIdentifier_9F06;
    }

    public void setStrApplicationVersionNumber_9F09(String strApplicationVersionNumber_9F09) {
        this.strApplicationVersionNumber_9F09 = strApplicationVersionNumber_9F09;
    }

    public void setStrDataExchangeTagList_DF04(String strDataExchangeTagList_DF04) {
        this.strDataExchangeTagList_DF04 = strDataExchangeTagList_DF04;
    }

    /**
     * A non-null value adds a DF14 entry to formTLVFormat() output, and null removes it again;
     * DF19 and 9F1A work the same way.
     */
    public void setStrDefaultDDOL_DF14(String strDefaultDDOL_DF14) {
        this.strDefaultDDOL_DF14 = strDefaultDDOL_DF14;
    }

    public void setStrDefaultTDOL_DF19(String strDefaultTDOL_DF19) {
        this.strDefaultTDOL_DF19 = strDefaultTDOL_DF19;
    }

    public void setStrEmvTerminalFloorLimit_9F1B(String strEmvTerminalFloorLimit_9F1B) {
        this.strEmvTerminalFloorLimit_9F1B = strEmvTerminalFloorLimit_9F1B;
    }

    public void setStrMaxTargetPercentage_DF16(String strMaxTargetPercentage_DF16) {
        this.StrMaxTargetPercentage_DF16 = strMaxTargetPercentage_DF16;
    }

    public void setStrMerchantCategoryCode_9F15(String strMerchantCategoryCode_9F15) {
        this.strMerchantCategoryCode_9F15 = strMerchantCategoryCode_9F15;
    }

    public void setStrNoOnDeviceCVM_DF53(String strNoOnDeviceCVM_DF53) {
        this.strNoOnDeviceCVM_DF53 = strNoOnDeviceCVM_DF53;
    }

    public void setStrOnDeviceCVM_DF54(String strOnDeviceCVM_DF54) {
        this.strOnDeviceCVM_DF54 = strOnDeviceCVM_DF54;
    }

    public void setStrReaderCVMRequiredLimit_DF52(String strReaderCVMRequiredLimit_DF52) {
        this.strReaderCVMRequiredLimit_DF52 = strReaderCVMRequiredLimit_DF52;
    }

    public void setStrReaderContactlessFloorLimit_DF51(String strReaderContactlessFloorLimit_DF51) {
        this.strReaderContactlessFloorLimit_DF51 = strReaderContactlessFloorLimit_DF51;
    }

    public void setStrTargetPercentage_DF17(String strTargetPercentage_DF17) {
        this.StrTargetPercentage_DF17 = strTargetPercentage_DF17;
    }

    public void setStrTermTPMCapabilities_DF55(String strTermTPMCapabilities_DF55) {
        this.strTermTPMCapabilities_DF55 = strTermTPMCapabilities_DF55;
    }

    public void setStrTerminalActionCodesDefault_DF11(String strTerminalActionCodesDefault_DF11) {
        this.strTerminalActionCodesDefault_DF11 = strTerminalActionCodesDefault_DF11;
    }

    public void setStrTerminalActionCodesDenial_DF13(String strTerminalActionCodesDenial_DF13) {
        this.strTerminalActionCodesDenial_DF13 = strTerminalActionCodesDenial_DF13;
    }

    public void setStrTerminalActionCodesOnLine_DF12(String strTerminalActionCodesOnLine_DF12) {
        this.strTerminalActionCodesOnLine_DF12 = strTerminalActionCodesOnLine_DF12;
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

    public void setStrThresholdValue_DF15(String strThresholdValue_DF15) {
        this.StrThresholdValue_DF15 = strThresholdValue_DF15;
    }

    public void setStrTransType_DF36(String strTransType_DF36) {
        this.strTransType_DF36 = strTransType_DF36;
    }

    public void setStrTransactionRecoveryLimit_DF56(String strTransactionRecoveryLimit_DF56) {
        this.strTransactionRecoveryLimit_DF56 = strTransactionRecoveryLimit_DF56;
    }

    /**
     * Serializes the fields into one hex string. Twenty-two entries are appended in fixed order
     * from 9F01 to DF01. The optional 9F1A, DF14 and DF19 entries follow when set. Finally the
     * 9F06 and 9C entries are prepended, so the result always begins with 9C followed by 9F06.
     */
    public String formTLVFormat() {
        String strInfo="";
        strInfo+=formTLVFormat(strAcquirerIdentifier_9F01, "9F01");
        strInfo+=formTLVFormat(strAdditionalTerminalCapabilities_9F40, "9F40");
        strInfo+=formTLVFormat(strApplicationVersionNumber_9F09, "9F09");
        strInfo+=formTLVFormat(strEmvTerminalFloorLimit_9F1B, "9F1B");
        strInfo+=formTLVFormat(strTermTPMCapabilities_DF55, "DF55");
        strInfo+=formTLVFormat(strDataExchangeTagList_DF04, "DF04");
        strInfo+=formTLVFormat(strMerchantCategoryCode_9F15, "9F15");
        strInfo+=formTLVFormat(strReaderContactlessFloorLimit_DF51, "DF51");
        strInfo+=formTLVFormat(strNoOnDeviceCVM_DF53, "DF53");
        strInfo+=formTLVFormat(strOnDeviceCVM_DF54, "DF54");
        strInfo+=formTLVFormat(strReaderCVMRequiredLimit_DF52, "DF52");
        strInfo+=formTLVFormat(strTerminalActionCodesOnLine_DF12, "DF12");
        strInfo+=formTLVFormat(strTerminalActionCodesDenial_DF13, "DF13");
        strInfo+=formTLVFormat(strTerminalActionCodesDefault_DF11, "DF11");
        strInfo+=formTLVFormat(strTerminalCapabilities_9F33, "9F33");
        strInfo+=formTLVFormat(strTerminalType_9F35, "9F35");
        strInfo+=formTLVFormat(strTerminalTransactionQualifiers_9F66, "9F66");
        strInfo+=formTLVFormat(StrThresholdValue_DF15, "DF15");
        strInfo+=formTLVFormat(StrMaxTargetPercentage_DF16, "DF16");
        strInfo+=formTLVFormat(StrTargetPercentage_DF17, "DF17");
        strInfo+=formTLVFormat(strTransactionRecoveryLimit_DF56, "DF56");
        strInfo+=formTLVFormat(strAppSelIndicator_DF01, "DF01");
        // A null value skips the entry entirely; an empty string would still emit "9F1A00".
        if(strTerminalCountryCode_9F1A!=null)
            strInfo+=formTLVFormat(strTerminalCountryCode_9F1A, "9F1A");
        if(strDefaultDDOL_DF14!=null)
            strInfo+=formTLVFormat(strDefaultDDOL_DF14, "DF14");
        if(strDefaultTDOL_DF19!=null)
            strInfo+=formTLVFormat(strDefaultTDOL_DF19, "DF19");

        // Prepending after the appends puts 9F06 before every other entry, and the next line then
        // puts 9C in front of it. With default values the string starts "9C0100", then "9F0607"
        // and the 14-character identifier.
        strInfo=formTLVFormat(strApplicationIdentifier_9F06, "9F06")+strInfo;
        strInfo=formTLVFormat(strTransType_DF36, "9C")+strInfo;
        return strInfo;
    }
}
