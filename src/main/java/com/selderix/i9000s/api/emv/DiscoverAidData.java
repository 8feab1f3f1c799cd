/*
 * Holds one set of contactless application parameters as hex strings, each with a default, and
 * serializes them on demand into a tag-length-value hex string. Callers set fields through the
 * setters, then call formTLVFormat(). It encodes each field with the private helper in a fixed
 * order and skips the optional fields that are still null. The encoded list is wrapped in a 7F00
 * template, that result is wrapped in a 7F30 template, and the DF36 element goes in front of both.
 * Every value is expected to be an even-length hex string, since lengths are counted as characters
 * divided by two.
 */
package com.selderix.i9000s.api.emv;

public class DiscoverAidData {
	/**
	 * Does nothing; every field starts from its initializer, so a new object already carries the
	 * defaults shown in the field declarations.
	 */
	public DiscoverAidData(){
	
	}
	/**
	 * DF36 is encoded outside both templates, as the first element of formTLVFormat()'s output.
	 */
	private String strTransType_DF36="00";
	/**
	 * A non-null value adds a 9F15 element to the output; null, the default, leaves it out.
	 */
	public void SetStrMerchantCategoryCode9F15(String category){
		StrMerchantCategoryCode9F15=category;
	}
	/**
	 * Same rule as 9F15: a non-null value adds a 9F4E element, null omits it.
	 */
	public void SetStrMerchantNameAndLocation9F4E(String Location){
		StrMerchantNameAndLocation9F4E=Location;
	}
	public String getStrAppSelIndicator_DF01() {
		return strAppSelIndicator_DF01;
	}
	public String getStrApplicationIdentifier_9F06() {
		return strApplicationIdentifier_9F06;
	}
	/**
	 * Reads strStrApplicationVersion_9F09, the field that setStrApplicationVersion_9F09 writes.
	 */
	public String getStrApplicationVersion_9F09() {
		return strStrApplicationVersion_9F09;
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
	public String getStrMerchantCategoryCode9F15() {
		return StrMerchantCategoryCode9F15;
	}
	public String getStrMerchantNameAndLocation9F4E() {
		return StrMerchantNameAndLocation9F4E;
	}
	public String getStrStatusCheckFlag() {
		return strStatusCheckFlag;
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
	public String getStrTransType_DF36() {
		return strTransType_DF36;
	}
	public String getStrTransactionLimit_9F92810D() {
		return strTransactionLimit_9F92810D;
	}
	public String getStrZeroAmountAllowedOfflineFlag() {
		return strZeroAmountAllowedOfflineFlag;
	}
	public String getStrZeroAmountCheckFlag() {
		return strZeroAmountCheckFlag;
	}
	public String getTerminalTransactionQualifiers_9F66() {
		return strTerminalTransactionQualifiers_9F66;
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
	public void setStrStatusCheckFlag(String strStatusCheckFlag) {
		this.strStatusCheckFlag = strStatusCheckFlag;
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
	public void setStrTransType_DF36(String strTransType_DF36) {
		this.strTransType_DF36 = strTransType_DF36;
	}
	public void setStrTransactionLimit_9F92810D(String strTransactionLimit_9F92810D) {
		this.strTransactionLimit_9F92810D = strTransactionLimit_9F92810D;
	}
	public void setStrZeroAmountAllowedOfflineFlag(String strZeroAmountAllowedOfflineFlag) {
		this.strZeroAmountAllowedOfflineFlag = strZeroAmountAllowedOfflineFlag;
	}
	public void setStrZeroAmountCheckFlag(String strZeroAmountCheckFlag) {
		this.strZeroAmountCheckFlag = strZeroAmountCheckFlag;
	}
	public void setTerminalTransactionQualifiers_9F66(String terminalTransactionQualifiers_9F66) {
		this.strTerminalTransactionQualifiers_9F66 = terminalTransactionQualifiers_9F66;
	}
	private String strZeroAmountCheckFlag="00";
	private String strZeroAmountAllowedOfflineFlag="00";

	private String strStatusCheckFlag="00";
	/**
	 * Ten hex characters, so five bytes; this default encodes as "9F0605A000000152".
	 */
	private String strApplicationIdentifier_9F06="A000000152";
	private String strTerminalTransactionQualifiers_9F66="B680C080";
	/**
	 * The three limits are 12 hex digits each, so each encodes with length "06".
	 */
	private String strTransactionLimit_9F92810D="000000015000";
	private String strFloorLimit_9F92810F="000000010000";
	private String strCvmRequiredLimit_9F92810E="000000005000";
	/**
	 * Eight digits, so four bytes and length "04".
	 */
	private String strEmvTerminalFloorLimit_9F1B="00000000";
	private String strStrApplicationVersion_9F09="0001";
	
	private String strTerminalActionCodesOnLine_DF8122="0000000000";//DF8122　Terminal Action Code - Online
	private String strTerminalActionCodesDenial_DF8121="0000000000";//DF8121 Terminal Action Code - Denial
	private String strTerminalActionCodesDefault_DF8120="0000000000";//DF8120 Terminal Action Code - Default
	
	/**
	 * Null means the element is omitted from the output; an empty string would instead be encoded
	 * as the tag followed by length "00".
	 */
	private String StrMerchantCategoryCode9F15=null;
	private String StrMerchantNameAndLocation9F4E=null;
	
	
	private String strAppSelIndicator_DF01 = "00";
	private String strKernelID_DF02 = "06";
	/**
	 * 9F33, 9F1A, DF8501 and DF8502 follow the same null-means-omitted rule.
	 */
	private String strTerminalCapabilities_9F33=null;
	private String strTerminalCountryCode_9F1A=null;
	private String strDefaultDDOL_DF8501 = null;
	
	private String strDefaultTDOL_DF8502 = null;
	/**
	 * Builds one element as tag, then length, then value, where the length is the value's
	 * character count halved and written as lowercase hex. An empty value gives the tag plus "00".
	 * The value must not be null, because isEmpty() is called on it directly.
	 */
	private String formTLVFormat(String TLV, String Tag) {
		String str = "";
		String s = "";
		if (TLV.isEmpty()) {
			str = Tag + "00";
			return str;
		} else {
			s = Integer.toHexString(TLV.length() / 2);
			// Pads a single-digit length such as "5" to "05", so one-byte lengths always take two
			// hex characters.
			if (s.length() < 2) {
				s = "0" + s;
			}
			str = Tag + s + TLV;
			return str;
		}
	}
	/**
	 * Returns an empty string whatever the field values are; the encoded form comes only from
	 * formTLVFormat().
	 */
	public String toString(){
		return "";
	}
	/**
	 * Appends elements in the fixed order below. The elements that are always present come first,
	 * then the optional merchant ones, then DF01 and DF02, then the remaining optional ones.
	 */
	public String formTLVFormat(){
		String str="";
		str+=formTLVFormat(strApplicationIdentifier_9F06,"9F06");
		
		str+=formTLVFormat(strTerminalTransactionQualifiers_9F66,"9F66");
		
		str+=formTLVFormat(strTransactionLimit_9F92810D,"9F92810D");
		
		str+=formTLVFormat(strFloorLimit_9F92810F,"9F92810F");
		
		str+=formTLVFormat(strCvmRequiredLimit_9F92810E,"9F92810E");
		
		str+=formTLVFormat(strEmvTerminalFloorLimit_9F1B,"9F1B");


		
		str+=formTLVFormat(strStrApplicationVersion_9F09,"9F09");
		
		
		str+=formTLVFormat(strTerminalActionCodesOnLine_DF8122,"DF8122");
		
		str+=formTLVFormat(strTerminalActionCodesDenial_DF8121,"DF8121");
		
		str+=formTLVFormat(strTerminalActionCodesDefault_DF8120,"DF8120");
		
		
		
		// Optional elements are appended only when set, and the ones present keep the same
		// relative order.
		if (StrMerchantCategoryCode9F15!=null){
			str+=formTLVFormat(StrMerchantCategoryCode9F15,"9F15");
		}
		if (StrMerchantNameAndLocation9F4E!=null){
			str+=formTLVFormat(StrMerchantNameAndLocation9F4E,"9F4E");
		}
		
		str+=formTLVFormat(strAppSelIndicator_DF01,"DF01");
		
		str+=formTLVFormat(strKernelID_DF02,"DF02");
		
		if (strTerminalCapabilities_9F33!=null){
			str+=formTLVFormat(strTerminalCapabilities_9F33,"9F33");
		}
		
		if (strTerminalCountryCode_9F1A!=null){
			str+=formTLVFormat(strTerminalCountryCode_9F1A,"9F1A");
		}
		
		if (strDefaultDDOL_DF8501!=null){
			str+=formTLVFormat(strDefaultDDOL_DF8501,"DF8501");
		}
		
		
		if (strDefaultTDOL_DF8502!=null){
			str+=formTLVFormat(strDefaultTDOL_DF8502,"DF8502");
		}
		// Wrap the tag list in two templates; the length is written in hex without padding
		String strTmp=str;
		str="";
		// Lists up to 255 bytes get the 81 prefix and a one-byte length. Longer lists get 82 and a
		// two-byte length, where the literal "0" fills three hex digits to four; for example, 300
		// bytes gives "12c", written as "012c".
		if(strTmp.length()/2<=255){
			str="7F0081"+Integer.toHexString(strTmp.length()/2)+strTmp;
		}else{
			str="7F00820"+Integer.toHexString(strTmp.length()/2)+strTmp;
		}
		strTmp=str;
		str="";
		// This pass measures the string built by the first pass, including its 7F0081 or 7F00820
		// header, so the outer length also counts the inner template's tag and length bytes.
		if(strTmp.length()/2<=255){
			str="7F3081"+Integer.toHexString(strTmp.length()/2)+strTmp;
		}else{
			str="7F30820"+Integer.toHexString(strTmp.length()/2)+strTmp;
		}
		// DF36 is prefixed after both wraps, so it sits outside the templates and is counted in
		// neither length.
		return formTLVFormat(strTransType_DF36,"DF36")+str;
	}

}
