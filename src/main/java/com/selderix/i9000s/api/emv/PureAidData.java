/*
 * Holds the hex-string settings of one contactless application entry and turns them into one
 * nested TLV hex string. Getters and setters only store and return the raw strings, and nothing is
 * checked until formTLVFormat() runs. That public method wraps each field with the private
 * two-argument helper and joins the results in a fixed order. It then wraps the whole in a 7F00
 * element, wraps that in a 7F30 element, and puts the DF36 element in front. Every field except
 * the terminal capabilities and the country code must be non-null by then, since the helper calls
 * isEmpty() on each value.
 */
package com.selderix.i9000s.api.emv;

public class PureAidData {

    /**
     * This element is written ahead of the 7F30 wrapper, not inside it; with the default the
     * output starts "DF360100".
     */
    private String strTransType_DF36="00";
    //Application identifier
    private String strApplicationIdentifier_9F06="D9999999991010";
    private String strAdditionalTagObjectList="9F029F039F26829F369F279F109F1A955F2A9A9C9F379F35579F34845F345AC79F339F739F779F45";
    private String strAuthenticationTransactionDataTagObjectList="82959F7784";
    private String strContactlessApplicationCapabilities="36006043F9";
    private String strContactlessImplementationOptions="D7";
    private String strDefaultDDOL_DF8501="9F3704";
    private String strTerminalActionCodesOnLine_DF8122="0000000000";
    private String strTerminalActionCodesDenial_DF8121="0000000000";
    private String strTerminalActionCodesDefault_DF8120="0000000000";
    /**
     * Each default is an even-length hex string, which the helper needs for its byte count: these
     * 12 digits are 6 bytes, emitted as "9F92810D06000000015000".
     */
    private String strTransactionLimit_9F92810D="000000015000";
    private String strFloorLimit_9F92810F="000000010000";
    private String strCvmRequiredLimit_9F92810E="000000005000";
    private String strLimitSwitch_9F92810A="FE00";
    private String strEmvTerminalFloorLimit_9F1B="00001770";
    private String strStrApplicationVersion_9F09="0001";
    /**
     * This field and the country code below default to null, and formTLVFormat() leaves either out
     * entirely while it is null; they are the only fields allowed to be null there.
     */
    private String strTerminalCapabilities_9F33=null;
    private String strTerminalCountryCode_9F1A=null;
    /**
     * The DF810A, DF810B and DF810C fields start with a capital S, so their setters assign through
     * those exact names; they are emitted just after the mandatory tag list.
     */
    private String StrThresholdValue_DF810A="000000002000";
    private String StrTargetPercentage_DF810B="00";
    private String StrMaxTargetPercentage_DF810C="00";
    private String strMandatoryTagObjectList="8C57";
    private String strTransactionTypeValueforAAT="90";
    private String strAppSelIndicator_DF01="00";
    private String strKernelID_DF02="2D";

    /**
     * Format value to TLV format
     */
    private String formTLVFormat(String value, String tag) {
        int valueLength;//lenght of value（1 byte=8bit,2 bytes = 1byte compresssed）
        String strLen;//string format of valueLength
        String returnValue;//value with length

        // An empty value still yields an element with a zero length, e.g. tag "DF01" gives
        // "DF0100"; a null value throws NullPointerException here.
        if (value.isEmpty()) {
            returnValue = tag + "00";
            return returnValue;
        }
        // Two hex characters make one byte, so "D9999999991010" (14 characters) gives 7, written
        // "07", and the element "9F0607D9999999991010". Integer.toHexString writes lowercase
        // digits with no padding, hence the zero fill below; lengths above 255 come out with three
        // or more digits, which is why the outer wrappers build their own length prefix for that
        // case.
        valueLength = value.length() / 2;
        strLen = Integer.toHexString(valueLength);
        if (strLen.length() < 2) {
            strLen = "0" + strLen;
        }
        returnValue = tag + strLen + value;
        return returnValue;
    }

    public String getStrAdditionalTagObjectList() {
        return strAdditionalTagObjectList;
    }

    public String getStrAppSelIndicator_DF01() {
        return strAppSelIndicator_DF01;
    }

    public String getStrApplicationIdentifier_9F06() {
        return strApplicationIdentifier_9F06;
    }

    public String getStrAuthenticationTransactionDataTagObjectList() {
        return strAuthenticationTransactionDataTagObjectList;
    }

    public String getStrContactlessApplicationCapabilities() {
        return strContactlessApplicationCapabilities;
    }

    public String getStrContactlessImplementationOptions() {
        return strContactlessImplementationOptions;
    }

    public String getStrCvmRequiredLimit_9F92810E() {
        return strCvmRequiredLimit_9F92810E;
    }

    public String getStrDefaultDDOL_DF8501() {
        return strDefaultDDOL_DF8501;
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

    public String getStrMandatoryTagObjectList() {
        return strMandatoryTagObjectList;
    }

    public String getStrMaxTargetPercentage_DF810C() {
        return StrMaxTargetPercentage_DF810C;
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

    public String getStrTransactionTypeValueforAAT() {
        return strTransactionTypeValueforAAT;
    }

    /**
     * Setters store the string as given, with no check for hex digits or even length; the value is
     * only used when formTLVFormat() builds the output.
     */
    public void setStrAdditionalTagObjectList(String strAdditionalTagObjectList) {
        this.strAdditionalTagObjectList = strAdditionalTagObjectList;
    }

    public void setStrAppSelIndicator_DF01(String strAppSelIndicator_DF01) {
        this.strAppSelIndicator_DF01 = strAppSelIndicator_DF01;
    }

    public void setStrApplicationIdentifier_9F06(String strApplicationIdentifier_9F06) {
        this.strApplicationIdentifier_9F06 = strApplicationIdentifier_9F06;
    }

    public void setStrAuthenticationTransactionDataTagObjectList(String strAuthenticationTransactionDataTagObjectList) {
        this.strAuthenticationTransactionDataTagObjectList = strAuthenticationTransactionDataTagObjectList;
    }

    public void setStrContactlessApplicationCapabilities(String strContactlessApplicationCapabilities) {
        this.strContactlessApplicationCapabilities = strContactlessApplicationCapabilities;
    }

    public void setStrContactlessImplementationOptions(String strContactlessImplementationOptions) {
        this.strContactlessImplementationOptions = strContactlessImplementationOptions;
    }

    public void setStrCvmRequiredLimit_9F92810E(String strCvmRequiredLimit_9F92810E) {
        this.strCvmRequiredLimit_9F92810E = strCvmRequiredLimit_9F92810E;
    }

    public void setStrDefaultDDOL_DF8501(String strDefaultDDOL_DF8501) {
        this.strDefaultDDOL_DF8501 = strDefaultDDOL_DF8501;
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

    public void setStrLimitSwitch_9F92810A(String strLimitSwitch_9F92810A) {
        this.strLimitSwitch_9F92810A = strLimitSwitch_9F92810A;
    }

    public void setStrMandatoryTagObjectList(String strMandatoryTagObjectList) {
        this.strMandatoryTagObjectList = strMandatoryTagObjectList;
    }

    public void setStrMaxTargetPercentage_DF810C(String strMaxTargetPercentage_DF810C) {
        this.StrMaxTargetPercentage_DF810C = strMaxTargetPercentage_DF810C;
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

    public void setStrTransactionTypeValueforAAT(String strTransactionTypeValueforAAT) {
        this.strTransactionTypeValueforAAT = strTransactionTypeValueforAAT;
    }


    /**
     * Builds DF36 followed by 7F30 around 7F00 around the field elements, from the field values
     * current at the call; nothing is cached, so a later setter call changes the next result.
     */
    public String formTLVFormat() {
        final StringBuilder sbBuffer = new StringBuilder("");

        // The order of these appends fixes the order of the elements inside 7F00, one element per
        // field.
        sbBuffer.append(formTLVFormat(strApplicationIdentifier_9F06, "9F06"));
        sbBuffer.append(formTLVFormat(strAdditionalTagObjectList, "9F928140"));
        sbBuffer.append(formTLVFormat(strAuthenticationTransactionDataTagObjectList, "9F928142"));
        sbBuffer.append(formTLVFormat(strContactlessApplicationCapabilities, "9F928121"));
        sbBuffer.append(formTLVFormat(strContactlessImplementationOptions, "9F928122"));
        sbBuffer.append(formTLVFormat(strDefaultDDOL_DF8501, "DF8501"));
        sbBuffer.append(formTLVFormat(strTerminalActionCodesOnLine_DF8122, "DF8122"));
        sbBuffer.append(formTLVFormat(strTerminalActionCodesDenial_DF8121, "DF8121"));
        sbBuffer.append(formTLVFormat(strTerminalActionCodesDefault_DF8120, "DF8120"));
        sbBuffer.append(formTLVFormat(strTransactionLimit_9F92810D, "9F92810D"));
        sbBuffer.append(formTLVFormat(strFloorLimit_9F92810F, "9F92810F"));
        sbBuffer.append(formTLVFormat(strCvmRequiredLimit_9F92810E, "9F92810E"));
        sbBuffer.append(formTLVFormat(strLimitSwitch_9F92810A, "9F92810A"));
        sbBuffer.append(formTLVFormat(strEmvTerminalFloorLimit_9F1B, "9F1B"));
        sbBuffer.append(formTLVFormat(strStrApplicationVersion_9F09, "9F09"));
        // A null value skips the element, but an empty string is not skipped: it still emits
        // "9F3300".
        if (this.strTerminalCapabilities_9F33 != null){
            sbBuffer.append(formTLVFormat(strTerminalCapabilities_9F33, "9F33"));
        }
        if (this.strTerminalCountryCode_9F1A != null) {
            sbBuffer.append(formTLVFormat(strTerminalCountryCode_9F1A, "9F1A"));
        }
        // The two tag lists go under 9F928140 above and 9F928141 here, in separate places within
        // the sequence.
        sbBuffer.append(formTLVFormat(strMandatoryTagObjectList, "9F928141"));
        sbBuffer.append(formTLVFormat(StrThresholdValue_DF810A, "DF810A"));
        sbBuffer.append(formTLVFormat(StrTargetPercentage_DF810B, "DF810B"));
        sbBuffer.append(formTLVFormat(StrMaxTargetPercentage_DF810C, "DF810C"));
        sbBuffer.append(formTLVFormat(strTransactionTypeValueforAAT, "9F928129"));
        sbBuffer.append(formTLVFormat(strAppSelIndicator_DF01, "DF01"));
        sbBuffer.append(formTLVFormat(strKernelID_DF02, "DF02"));

        String strAidData = "";
        // This is the byte count of the inner content. The three branches follow the BER length
        // forms: up to 127 fits in one length byte, 128 to 255 needs the 81 prefix plus one byte,
        // and anything larger needs 82 plus two bytes.
        int lenAidData = sbBuffer.toString().length() / 2;
        if (lenAidData <= 127){
            strAidData = formTLVFormat(sbBuffer.toString(), "7F00");
        }else if (lenAidData <= 255){
            // For 200 bytes of content this yields "7F0081c8" followed by the content. Content
            // over 255 bytes uses the 82 form with two length bytes instead.
            strAidData = formTLVFormat(sbBuffer.toString(), "7F0081");
        }else{
            // The length is built here by hand because the helper would write three hex digits;
            // %04x gives two full bytes, e.g. 300 bytes becomes "012c".
            strAidData = "7F0082" + String.format("%04x", lenAidData) + sbBuffer.toString();
        }

        // The buffer is reused: clearing it and refilling it with the 7F00 element lets the outer
        // wrapper measure that element including its own tag and length bytes.
        sbBuffer.setLength(0);
        sbBuffer.append("");
        sbBuffer.append(strAidData);
        // This count includes the 7F00 tag and length, so it can cross a boundary the inner count
        // did not: 126 content bytes give 2 + 1 + 126 = 129 here, which takes the 81 form.
        lenAidData = sbBuffer.toString().length() / 2;
        if (lenAidData <= 127) {
            strAidData = formTLVFormat(sbBuffer.toString(), "7F30");
        }else if (lenAidData <= 255) {
            // strAidData and the buffer hold the same string at this point, so passing either
            // gives the same element.
            strAidData = formTLVFormat(strAidData, "7F3081");
        }else {
            strAidData = "7F3082" + String.format("%04x", lenAidData) + strAidData;
        }

        sbBuffer.setLength(0);
        // The buffer is cleared a second time so that the result holds only the DF36 element
        // followed by the 7F30 element.
        sbBuffer.append(formTLVFormat(strTransType_DF36, "DF36"));
        sbBuffer.append(strAidData);

        return sbBuffer.toString();
    }

}
