/*
 * Holds the hex-string settings of one contactless application entry and turns them into the same
 * nested layout as the other AID class: field elements inside 7F00, that inside 7F30, with a DF36
 * element in front. Getters and setters only store strings, and formTLVFormat() reads whatever is
 * set at call time. The service format data, country code and terminal capabilities are appended
 * last, each only when non-null, so they follow the kernel ID element. Unlike the other class,
 * lengths above 255 bytes are written through the private helper with a tag that ends in an extra
 * "0".
 */
package com.selderix.i9000s.api.emv;

public class RupayAidData {

    /**
     * This element stays outside the 7F30 wrapper; the output always begins with it, "DF360100" by
     * default.
     */
    private String strTransType_DF36="00";
    //Application identifier
    private String strApplicationIdentifier_9F06="A0000005241010";
    private String strStrApplicationVersion_9F09="0002";
    private String strTerminalActionCodesOnLine_DF8122="0000000000";
    private String strTerminalActionCodesDenial_DF8121="0000000000";
    private String strTerminalActionCodesDefault_DF8120="0000000000";
    private String strTransactionLimit_9F92810D="000000015000";
    private String strCvmRequiredLimit_9F92810E="000000005000";
    /**
     * Eight hex digits make 4 bytes, so this is emitted as "9F1B0400000000".
     */
    private String strEmvTerminalFloorLimit_9F1B="00000000";
    private String StrThresholdValue_DF810A="000000002000";
    private String StrTargetPercentage_DF810B="00";
    private String StrMaxTargetPercentage_DF810C="05";
    /**
     * This field and the two null fields below are skipped by formTLVFormat() while null; every
     * field that is appended without a null check must be non-null, because the helper calls
     * isEmpty() on it.
     */
    private String strTerminalCapabilities_9F33=null;
    private String strTerminalCountryCode_9F1A=null;
    private String strAdditionalTerminalCapabilities_9F40="FFC0F0A001";
    private String strServiceFormatData_DF44=null;
    private String strAdditionalTerminalCapabilitiesExtension_DF3A="0040000000";
    private String strDefaultTDOL_DF8102="9F0802";
    private String strAppSelIndicator_DF01="00";
    private String strKernelID_DF02="0D";

    /**
     * Format value to TLV format
     */
    private String formTLVFormat(String value, String tag) {
        int valueLength;//lenght of value（1 byte=8bit,2 bytes = 1byte compresssed）
        String strLen;//string format of valueLength
        String returnValue;//value with length

        // Empty input gives the tag plus "00", e.g. "DF44" becomes "DF4400", so an optional field
        // set to an empty string is still emitted.
        if (value.isEmpty()) {
            returnValue = tag + "00";
            return returnValue;
        }
        // Each byte is two hex characters: "A0000005241010" has 14, so the length is 7, written
        // "07", and the element is "9F0607A0000005241010". A single-digit length gets a leading
        // zero; lengths of 256 or more produce three digits, which the 7F00820 and 7F30820
        // prefixes below rely on.
        valueLength = value.length() / 2;
        strLen = Integer.toHexString(valueLength);
        if (strLen.length() < 2) {
            strLen = "0" + strLen;
        }
        returnValue = tag + strLen + value;
        return returnValue;
    }

    public String getStrAdditionalTerminalCapabilitiesExtension_DF3A() {
        return strAdditionalTerminalCapabilitiesExtension_DF3A;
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

    public String getStrCvmRequiredLimit_9F92810E() {
        return strCvmRequiredLimit_9F92810E;
    }

    public String getStrDefaultTDOL_DF8102() {
        return strDefaultTDOL_DF8102;
    }

    public String getStrEmvTerminalFloorLimit_9F1B() {
        return strEmvTerminalFloorLimit_9F1B;
    }

    public String getStrKernelID_DF02() {
        return strKernelID_DF02;
    }

    public String getStrMaxTargetPercentage_DF810C() {
        return StrMaxTargetPercentage_DF810C;
    }

    public String getStrServiceFormatData_DF44() {
        return strServiceFormatData_DF44;
    }

    public String getStrStrApplicationVersion_9F09() {
        return strStrApplicationVersion_9F09;
    }

    public String getStrTargetPercentage_DF810B() {
        return StrTargetPercentage_DF810B;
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

    public String getStrThresholdValue_DF810A() {
        return StrThresholdValue_DF810A;
    }

    public String getStrTransType_DF36() {
        return strTransType_DF36;
    }

    public String getStrTransactionLimit_9F92810D() {
        return strTransactionLimit_9F92810D;
    }

    /**
     * Setters keep the string as passed; nothing checks its hex digits or even length until
     * formTLVFormat() uses it.
     */
    public void setStrAdditionalTerminalCapabilitiesExtension_DF3A(String strAdditionalTerminalCapabilitiesExtension_DF3A) {
        this.strAdditionalTerminalCapabilitiesExtension_DF3A = strAdditionalTerminalCapabilitiesExtension_DF3A;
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

    public void setStrCvmRequiredLimit_9F92810E(String strCvmRequiredLimit_9F92810E) {
        this.strCvmRequiredLimit_9F92810E = strCvmRequiredLimit_9F92810E;
    }

    public void setStrDefaultTDOL_DF8102(String strDefaultTDOL_DF8102) {
        this.strDefaultTDOL_DF8102 = strDefaultTDOL_DF8102;
    }

    public void setStrEmvTerminalFloorLimit_9F1B(String strEmvTerminalFloorLimit_9F1B) {
        this.strEmvTerminalFloorLimit_9F1B = strEmvTerminalFloorLimit_9F1B;
    }

    public void setStrKernelID_DF02(String strKernelID_DF02) {
        this.strKernelID_DF02 = strKernelID_DF02;
    }

    public void setStrMaxTargetPercentage_DF810C(String strMaxTargetPercentage_DF810C) {
        this.StrMaxTargetPercentage_DF810C = strMaxTargetPercentage_DF810C;
    }

    public void setStrServiceFormatData_DF44(String strServiceFormatData_DF44) {
        this.strServiceFormatData_DF44 = strServiceFormatData_DF44;
    }

    public void setStrStrApplicationVersion_9F09(String strStrApplicationVersion_9F09) {
        this.strStrApplicationVersion_9F09 = strStrApplicationVersion_9F09;
    }

    public void setStrTargetPercentage_DF810B(String strTargetPercentage_DF810B) {
        this.StrTargetPercentage_DF810B = strTargetPercentage_DF810B;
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

    public void setStrThresholdValue_DF810A(String strThresholdValue_DF810A) {
        this.StrThresholdValue_DF810A = strThresholdValue_DF810A;
    }

    public void setStrTransType_DF36(String strTransType_DF36) {
        this.strTransType_DF36 = strTransType_DF36;
    }

    public void setStrTransactionLimit_9F92810D(String strTransactionLimit_9F92810D) {
        this.strTransactionLimit_9F92810D = strTransactionLimit_9F92810D;
    }


    /**
     * Builds DF36 followed by 7F30 around 7F00 around the field elements, from the current field
     * values on each call; nothing is cached.
     */
    public String formTLVFormat() {
        String strAidData = "";
        final StringBuilder sbBuffer = new StringBuilder("");

        // The order of these appends fixes the order of the elements inside 7F00.
        sbBuffer.append(formTLVFormat(strApplicationIdentifier_9F06, "9F06"));
        sbBuffer.append(formTLVFormat(strStrApplicationVersion_9F09, "9F09"));
        sbBuffer.append(formTLVFormat(strTerminalActionCodesOnLine_DF8122, "DF8122"));
        sbBuffer.append(formTLVFormat(strTerminalActionCodesDenial_DF8121, "DF8121"));
        sbBuffer.append(formTLVFormat(strTerminalActionCodesDefault_DF8120, "DF8120"));
        sbBuffer.append(formTLVFormat(strTransactionLimit_9F92810D, "9F92810D"));
        sbBuffer.append(formTLVFormat(strCvmRequiredLimit_9F92810E, "9F92810E"));
        sbBuffer.append(formTLVFormat(strEmvTerminalFloorLimit_9F1B, "9F1B"));
        sbBuffer.append(formTLVFormat(StrThresholdValue_DF810A, "DF810A"));
        sbBuffer.append(formTLVFormat(StrTargetPercentage_DF810B, "DF810B"));
        sbBuffer.append(formTLVFormat(StrMaxTargetPercentage_DF810C, "DF810C"));
        sbBuffer.append(formTLVFormat(strAdditionalTerminalCapabilitiesExtension_DF3A, "DF3A"));
        sbBuffer.append(formTLVFormat(strDefaultTDOL_DF8102, "DF8102"));
        sbBuffer.append(formTLVFormat(strAppSelIndicator_DF01, "DF01"));
        sbBuffer.append(formTLVFormat(strKernelID_DF02, "DF02"));

        // A null value skips the element, but an empty string still emits a zero-length element.
        if (this.strServiceFormatData_DF44 != null) {
            sbBuffer.append(formTLVFormat(strServiceFormatData_DF44, "DF44"));
        }
        if (this.strTerminalCountryCode_9F1A != null) {
            sbBuffer.append(formTLVFormat(strTerminalCountryCode_9F1A, "9F1A"));
        }
        if (this.strTerminalCapabilities_9F33 != null) {
            sbBuffer.append(formTLVFormat(strTerminalCapabilities_9F33, "9F33"));
        }

        // This byte count of the joined elements picks the length form: up to 127 bytes uses the
        // short form, 128 to 255 uses 81, and anything larger uses 82.
        int lenAidData = sbBuffer.toString().length() / 2;
        if (lenAidData <= 127){
            strAidData = formTLVFormat(sbBuffer.toString(), "7F00");
        }else{
            if (lenAidData <= 255) {
                strAidData = formTLVFormat(sbBuffer.toString(), "7F0081");
            }else {
                // The tag carries the first digit of the two-byte length: for 300 bytes
                // toHexString gives "12c", so the prefix reads "7F0082012c". This holds for 256 to
                // 4095 bytes, where the helper writes exactly three digits.
                strAidData = formTLVFormat(sbBuffer.toString(), "7F00820");
            }
        }

        // Refilling the buffer with the 7F00 element lets the outer count include its prefix: 250
        // content bytes take the three-byte 7F0081 tag plus one length byte, making 254 here.
        sbBuffer.setLength(0);
        sbBuffer.append("");
        sbBuffer.append(strAidData);
        lenAidData = sbBuffer.toString().length() / 2;
        if (lenAidData <= 127) {
            strAidData = formTLVFormat(sbBuffer.toString(), "7F30");
        }else {
            if (lenAidData <= 255) {
                // strAidData equals the buffer content here, so passing it directly gives the same
                // element.
                strAidData = formTLVFormat(strAidData, "7F3081");
            }else {
                // This uses the same trailing-zero prefix as the inner wrapper, e.g. an outer
                // count of 300 gives "7F3082012c".
                strAidData = formTLVFormat(strAidData, "7F30820");
            }
        }

        // The buffer is cleared again so the result holds just the DF36 element followed by the
        // 7F30 element.
        sbBuffer.setLength(0);
        sbBuffer.append(formTLVFormat(strTransType_DF36, "DF36"));
        sbBuffer.append(strAidData);

        return sbBuffer.toString();
    }

}
