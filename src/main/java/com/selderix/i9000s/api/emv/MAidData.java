/*
 * Holds one application's terminal and kernel settings as hex strings, each keyed by the tag in
 * its field name, and turns them into a single nested hex TLV string. Callers set fields through
 * the setters or keep the defaults, then call the public no-argument formTLVFormat. That method
 * builds one tag-length-value entry per field through the private two-argument helper. The ten
 * fields behind null checks are left out while null, but an empty string still produces a
 * zero-length entry. The entries are wrapped in a 7F00 block, the application identifier entry is
 * placed before that block, both are wrapped in 7F30, and the DF36 entry goes in front of
 * everything.
 */
package com.selderix.i9000s.api.emv;

/**
 * Mutable holder with no validation: each setter stores its argument as given, and nothing is
 * computed until formTLVFormat() runs, so the output reflects whatever the fields hold at that
 * moment. Values are expected as even-length hex text, because the serializer gets each length in
 * bytes by halving the character count.
 */
public class MAidData {
	/**
	 * The default "00" becomes the outermost leading entry "DF360100", ahead of the 7F30 block,
	 * rather than sitting inside 7F00 with the other settings.
	 */
	private String strTransType_DF36 = "00";
	/*
	 * Application Identifier
	 * Tag:9F06
	 */
	//应用ID
	private String strApplicationIdentifier_9F06 = "A0000000041010";
	/*
	 * Acquirer Identifier
	 * Tag:9F01
	 */
	//收单机构识别号
	private String strAcquirerIdentifier_9F01 = null; 
	/*
	 * Additional Terminal Capabilities
	 * Tag:9F40
	 */
	private String strAdditionalTerminalCapabilities_9F40 = "0000000000";
	/*
	 * Application Version Number
	 * Tip: 应用版本号
	 * Tag:9F09
	 */
	private String strApplicationVersionNumber_9F09 = "0002";
	/*
	 * Card Data Input Capability
	 * Tip: Terminal Data: tag = 'DF8117'
	 * Tag:DF8117
	 */
	//数据输入能力
	private String strCardDataInputCapability_DF8117 = "00";
	/*
	 * CVM Capability - Per CVM Required
	 * Tip: Terminal Data: tag = 'DF8118'
	 * Tag:DF8118
	 */
	private String strCVMCapabilityPerCVMRequired_DF8118 = "60";
	/*
	 * CVM Capability - Per No CVM Required
	 * Tip: 持卡人验证能力，Terminal Data: tag = 'DF8119'
	 * Tag:DF8119
	 */
	private String strCVMCapabilityPerNoCVMRequired_DF8119 = "08";
	/*
	 * Default Unpredictable Data Object List
	 * Tip: 默认UDOL，Terminal Data: tag = 'DF811A'
	 * Tag:DF811A
	 */
	private String strDefaultUDOL_DF811A = "9F6A04";
	/*
	 * Data Storage DS AC type
	 * Tip: Terminal Data: tag = 'DF8108'
	 * Tag:DF8108
	 */
	private String strDSACType_DF8108 = "";
	/*
	 * Data Storage Input
	 * Tip: Terminal Data: tag = 'DF60'
	 * Tag:DF60
	 */
	private String strDSInput_DF60 = "";
	/*
	 * Data Storage Input
	 * Tip: Terminal Data: tag = 'DF8109'
	 * Tag:DF8109
	 */
	private String strDSInput_DF8109 = "";
	/*
	 * Data Storage ODS Info
	 * Tip: Terminal Data: tag = 'DF62'
	 * Tag:DF62
	 */
	private String strDSODSInfo_DF62 = "";
	/*
	 * Data Storage ODS Info For Reader
	 * Tip: Terminal Data: tag = 'DF810A'
	 * Tag:DF810A
	 */
	private String strDSODSInfoForReader_DF810A = "";

	/*
	 * Data Storage ODS Term
	 * Tip: Terminal Data: tag = 'DF63'
	 * Tag:DF63
	 */
	private String strDSODSTerm_DF63 = "";
	/*
	 * Data Storage Version Number
	 * Tip: Terminal Data: tag = 'DF810D'
	 * Tag:DF810D
	 */
	private String strDSVNTerm_DF810D = "";
	/*
	 * Interface Device (IFD) Serial Number
	 * Tag:9F1E
	 */
	//接口设备编码
	private String strInterfaceDeviceSerialNumber_9F1E = null;
	/*
	 * Kernel Configuration 
	 * Tip: Terminal Data: tag = 'DF811B'
	 * Tag:DF811B
	 */
	private String strKernelConfiguration_DF811B = "20";
	/*
	 * Kernel Identifier 
	 * Tip: Terminal Data: tag = 'DF810C'
	 * Tag:DF810C
	 */
	//内核ID
	private String strKernelID_DF810C = "02";
	/*
	 * Magstripe Application Version Number
	 * Tag:9F6D
	 */
	private String strMagStripeApplicationVersionNumber_9F6D = "0001";
	/*
	 * Magstripe CVM Capability - Per CVM Required
	 * Tip: Terminal Data: tag = 'DF811E'
	 * Tag:DF811E
	 */
	private String strMagStripeCVMCapabilityPerCVMRequired_DF811E = "10";
	/*
	 * Magstripe CVM Capability - Per No CVM Required
	 * Tip: 持卡人验证能力，Terminal Data: tag = 'DF812C'
	 * Tag:DF812C
	 */
	private String strMagStripeCVMCapabilityPerNoCVMRequired_DF812C = "00";
	/*
	 * Maximum Lifetime Of Transaction Log Record
	 * Tip: Terminal Data: tag = 'DF811C'
	 * Tag:DF811C
	 */
	private String strMaxLifetimeTransactLogRecord_DF811C = "0000";
	/*
	 * Maximum Number Of Transaction Log Record
	 * Tip: Terminal Data: tag = 'DF811D'
	 * Tag:DF811D
	 */
	private String strMaxNumTransactLogRecords_DF811D = "00";	
	/*
	 * Merchant Category Code 
	 * Tag:9F15
	 */
	private String strMerchantCategoryCode_9F15 = null;
	/*
	 * Merchant Identifier  
	 * Tag:9F16
	 */
	private String strMerchantIdentifier_9F16 = null;
	/*
	 * Merchant Name and Location  
	 * Tag:9F4E
	 */
	//商户名称
	private String strMerchantName_9F4E = null;
	/*
	 * Mobile Support Indicator  
	 * Tag:9F7E
	 */
	private String strMobileSupportIndicator_9F7E = "";
	/*
	 * Reader Contactless Floor Limit  
	 * Tip: Terminal Data: tag = 'DF8123'
	 * Tag:DF8123
	 */
	private String strReaderContactlessFloorLimit_DF8123 = "000000010000";
	/*
	 * No On-device CVM Limit 
	 * Tip: 无持卡人验证金额，Terminal Data: tag = 'DF8124'
	 * Tag:DF8124
	 */
	private String strNoOnDeviceCVM_DF8124 = "000001000000";
	/*
	 * On-device CVM Limit 
	 * Tip: 支持持卡人验证金额，Terminal Data: tag = 'DF8125'
	 * Tag:DF8125
	 */
	private String strOnDeviceCVM_DF8125 = "000001000000"; 
	/*
	 * Reader CVM Required Limit
	 * Tip: 持卡人验证最小金额，Terminal Data: tag = 'DF8126'
	 * Tag:DF8126
	 */
	private String strReaderCVMRequiredLimit_DF8126 = "000000001000";	
	/*
	 * Security Capability  
	 * Tip: Terminal Data: tag = 'DF811F'
	 * Tag:DF811F
	 */
   // 安全能力
	private String strSecurityCapability_DF811F = "08";
	/*
	 * Terminal Action Codes Online 
	 * Tip: 终端行为码联机，Terminal Data: tag = 'DF8122'
	 * Tag:DF8122
	 */
	private String strTerminalActionCodesOnLine_DF8122 = "0000000000";
	/*
	 * Terminal Action Codes Decline 
	 * Tip: 终端行为码拒绝，Terminal Data: tag = 'DF8121'
	 * Tag:DF8121
	 */
	private String strTerminalActionCodesDenial_DF8121 = "0000000000";
	/*
	 * Terminal Action Codes Default 
	 * Tip: 终端行为码缺省，Terminal Data: tag = 'DF8120'
	 * Tag:DF8120
	 */
	private String strTerminalActionCodesDefault_DF8120 = "0000000000";
	/*
	 * Terminal Capabilities
	 * Tag:9F33
	 */
	//终端能力
	private String strTerminalCapabilities_9F33 = null;
	/*
	 * Terminal Country Code
	 * Tag:9F1A
	 */
	//终端国家码
	private String strTerminalCountryCode_9F1A; 
	/*
	 * Terminal Identification 
	 * Tag:9F1C
	 */
	//终端ID
	private String strTerminalIdentification_9F1C; 
	/*
	 * Terminal Risk Management 
	 * Tag:9F1D
	 */
	private String strTerminalRiskManagement_9F1D = "6CFF000000000000";
	/*
	 *  Terminal Type
	 * Tag:9F35
	 */
	//支持联机和离线授权能力
	private String strTerminalType_9F35 = "22";
	/*
	 * Terminal Transaction Qualifiers 
	 * Tag:9F66
	 */
	private String strTerminalTransactionQualifiers_9F66 = "36004000"; 
	/*
	 * Minimum Relay Resistance Grace Period
	 * Tag:DF8132
	 */
	private String strMinRRPGracePeriod_DF8132 = "0022";

	/*
	 * Application Selection Indicator
	 * Tip: 应用选择指示
	 * Tag:DF01
	 */
	private String strAppSelIndicator_DF01 = "00";
  /*
   * Kernel ID
   * Tip: 内核ID
   * Tag:DF02
   */
  private String strKernelID_DF02 = "02";
	/*
	 * Default TDOL
	 * Tag:DF8502
	 */
    private String strDefaultTDOL_DF8502 = null;
	/*
	 * Default DDOL
	 * Tag:DF8501
	 */
	private String strDefaultDDOL_DF8501 = null;
 
  /**
   * Leaves every field at its initializer; fields initialized to null, plus 9F1A and 9F1C which
   * have no initializer, stay null and are left out of the serialized output until set.
   */
  public MAidData() { 
  }

  /**
   * Builds one TLV entry as hex text: the tag, then the value length in bytes, then the value
   * unchanged. The byte count is the character count divided by two with integer division, so
   * content must be hex with two characters per byte. For example, content "9F6A04" with tag
   * "DF811A" gives 6/2 = 3, hex "3", padded to "03", and the result "DF811A039F6A04". Null content
   * throws NullPointerException at the isEmpty check.
   */
  private String formTLVFormat(String strContent, String strCategory) {
	  // Empty content returns tag plus "00" at once, so an empty field still appears in the output
	  // as a zero-length entry; for example DF8108 with "" gives "DF810800".
	  if (strContent.isEmpty()) {
		  return strCategory + "00";
	  }
	  // Integer.toHexString yields lowercase digits with no padding; for example 20-character
	  // content is 10 bytes and gives "a".
	  String strLengthOfValue = Integer.toHexString(strContent.length()/2);
	  // Pads a one-digit length to two digits, turning "a" into "0a"; lengths of 16 bytes or more
	  // already have two digits and are left as they are.
	  if (strLengthOfValue.length() < 2) {
		  strLengthOfValue = "0"+strLengthOfValue; 
	  }
	  
	  // The tag is written exactly as passed, so its case and its length in characters come from
	  // the caller.
	  return strCategory + strLengthOfValue + strContent;
  }
  
  /**
   * Returns null until a value is set, and null is also the condition under which formTLVFormat
   * leaves out the 9F01 entry.
   */
  public String getStrAcquirerIdentifier_9F01() {
		return strAcquirerIdentifier_9F01;
  }

  public String getStrAdditionalTerminalCapabilities_9F40() {
		return strAdditionalTerminalCapabilities_9F40;
  }

  public String getStrAppSelIndicator_DF01() {
		return strAppSelIndicator_DF01;
  }

  /**
   * The AID is not part of the 7F00 block; formTLVFormat places its entry directly before that
   * block, inside 7F30.
   */
  public String getStrApplicationIdentifier_9F06() {
		return strApplicationIdentifier_9F06;
  }

  public String getStrApplicationVersionNumber_9F09() {
		return strApplicationVersionNumber_9F09;
  }

  public String getStrCVMCapabilityPerCVMRequired_DF8118() {
		return strCVMCapabilityPerCVMRequired_DF8118;
  }

  public String getStrCVMCapabilityPerNoCVMRequired_DF8119() {
		return strCVMCapabilityPerNoCVMRequired_DF8119;
  }

  public String getStrCardDataInputCapability_DF8117() {
		return strCardDataInputCapability_DF8117;
  }

  public String getStrDSACType_DF8108() {
		return strDSACType_DF8108;
  }

  public String getStrDSInput_DF60() {
		return strDSInput_DF60;
  }

  public String getStrDSInput_DF8109() {
		return strDSInput_DF8109;
  }

  public String getStrDSODSInfoForReader_DF810A() {
		return strDSODSInfoForReader_DF810A;
  }

  public String getStrDSODSInfo_DF62() {
		return strDSODSInfo_DF62;
  }

  public String getStrDSODSTerm_DF63() {
		return strDSODSTerm_DF63;
  }

  public String getStrDSVNTerm_DF810D() {
		return strDSVNTerm_DF810D;
  }

  public String getStrDefaultDDOL_DF8501() {
		return strDefaultDDOL_DF8501;
  }

  public String getStrDefaultTDOL_DF8502() {
		return strDefaultTDOL_DF8502;
  }

  public String getStrDefaultUDOL_DF811A() {
		return strDefaultUDOL_DF811A;
  }

  public String getStrInterfaceDeviceSerialNumber_9F1E() {
		return strInterfaceDeviceSerialNumber_9F1E;
  }

  public String getStrKernelConfiguration_DF811B() {
		return strKernelConfiguration_DF811B;
  }

  /**
   * DF02 and DF810C are separate fields that both default to "02"; changing one leaves the other
   * as it is, and both are written out.
   */
  public String getStrKernelID_DF02() {
		return strKernelID_DF02;
  }
  public String getStrKernelID_DF810C() {
		return strKernelID_DF810C;
  }

  public String getStrMagStripeApplicationVersionNumber_9F6D() {
		return strMagStripeApplicationVersionNumber_9F6D;
  }

  public String getStrMagStripeCVMCapabilityPerCVMRequired_DF811E() {
		return strMagStripeCVMCapabilityPerCVMRequired_DF811E;
  }

  public String getStrMagStripeCVMCapabilityPerNoCVMRequired_DF812C() {
		return strMagStripeCVMCapabilityPerNoCVMRequired_DF812C;
  }
  public String getStrMaxLifetimeTransactLogRecord_DF811C() {
		return strMaxLifetimeTransactLogRecord_DF811C;
  }
  public String getStrMaxNumTransactLogRecords_DF811D() {
		return strMaxNumTransactLogRecords_DF811D;
  }
  public String getStrMerchantCategoryCode_9F15() {
		return strMerchantCategoryCode_9F15;
  }

  public String getStrMerchantIdentifier_9F16() {
		return strMerchantIdentifier_9F16;
  }

  public String getStrMerchantName_9F4E() {
		return strMerchantName_9F4E;
  }
  public String getStrMinRRPGracePeriod_DF8132() {
		return strMinRRPGracePeriod_DF8132;
  }

  public String getStrMobileSupportIndicator_9F7E() {
		return strMobileSupportIndicator_9F7E;
  }
  public String getStrNoOnDeviceCVM_DF8124() {
		return strNoOnDeviceCVM_DF8124;
  }
  public String getStrOnDeviceCVM_DF8125() {
		return strOnDeviceCVM_DF8125;
  }
  public String getStrReaderCVMRequiredLimit_DF8126() {
		return strReaderCVMRequiredLimit_DF8126;
  }
  public String getStrReaderContactlessFloorLimit_DF8123() {
		return strReaderContactlessFloorLimit_DF8123;
  }
  public String getStrSecurityCapability_DF811F() {
		return strSecurityCapability_DF811F;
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

  /**
   * Null until set, because the field has no initializer.
   */
  public String getStrTerminalCountryCode_9F1A() {
		return strTerminalCountryCode_9F1A;
  }
  public String getStrTerminalIdentification_9F1C() {
		return strTerminalIdentification_9F1C;
  }
  public String getStrTerminalRiskManagement_9F1D() {
		return strTerminalRiskManagement_9F1D;
  }
  public String getStrTerminalTransactionQualifiers_9F66() {
		return strTerminalTransactionQualifiers_9F66;
  }
  public String getStrTerminalType_9F35() {
		return strTerminalType_9F35;
  }
  /**
   * This value ends up outside both wrappers, as the first entry of the serialized string.
   */
  public String getStrTransType_DF36() {
		return strTransType_DF36;
  }
  
  /**
   * Passing null removes the 9F01 entry from the output; an empty string instead yields "9F0100".
   */
  public void setStrAcquirerIdentifier_9F01(String strAcquirerIdentifier_9F01) {
 		this.strAcquirerIdentifier_9F01 = strAcquirerIdentifier_9F01;
  }


  /**
   * This field is serialized without a null check, so storing null here makes formTLVFormat throw
   * NullPointerException; the same holds for every setter whose field the serializer does not
   * guard.
   */
  public void setStrAdditionalTerminalCapabilities_9F40(String strAdditionalTerminalCapabilities_9F40) {
 		this.strAdditionalTerminalCapabilities_9F40 = strAdditionalTerminalCapabilities_9F40;
  }


  public void setStrAppSelIndicator_DF01(String strAppSelIndicator_DF01) {
 		this.strAppSelIndicator_DF01 = strAppSelIndicator_DF01;
  }


  /**
   * Serialized without a null check; an empty AID yields "9F0600" in front of the 7F00 block.
   */
  public void setStrApplicationIdentifier_9F06(String strApplicationIdentifier_9F06) {
 		this.strApplicationIdentifier_9F06 = strApplicationIdentifier_9F06;
  }


  public void setStrApplicationVersionNumber_9F09(String strApplicationVersionNumber_9F09) {
 		this.strApplicationVersionNumber_9F09 = strApplicationVersionNumber_9F09;
  }


  public void setStrCVMCapabilityPerCVMRequired_DF8118(String strCVMCapabilityPerCVMRequired_DF8118) {
 		this.strCVMCapabilityPerCVMRequired_DF8118 = strCVMCapabilityPerCVMRequired_DF8118;
  }


  public void setStrCVMCapabilityPerNoCVMRequired_DF8119(String strCVMCapabilityPerNoCVMRequired_DF8119) {
 		this.strCVMCapabilityPerNoCVMRequired_DF8119 = strCVMCapabilityPerNoCVMRequired_DF8119;
  }


  public void setStrCardDataInputCapability_DF8117(String strCardDataInputCapability_DF8117) {
 		this.strCardDataInputCapability_DF8117 = strCardDataInputCapability_DF8117;
  }


  public void setStrDSACType_DF8108(String strDSACType_DF8108) {
 		this.strDSACType_DF8108 = strDSACType_DF8108;
  }


  public void setStrDSInput_DF60(String strDSInput_DF60) {
 		this.strDSInput_DF60 = strDSInput_DF60;
  }


  public void setStrDSInput_DF8109(String strDSInput_DF8109) {
 		this.strDSInput_DF8109 = strDSInput_DF8109;
  }


  public void setStrDSODSInfoForReader_DF810A(String strDSODSInfoForReader_DF810A) {
 		this.strDSODSInfoForReader_DF810A = strDSODSInfoForReader_DF810A;
  }


  public void setStrDSODSInfo_DF62(String strDSODSInfo_DF62) {
 		this.strDSODSInfo_DF62 = strDSODSInfo_DF62;
  }


  public void setStrDSODSTerm_DF63(String strDSODSTerm_DF63) {
 		this.strDSODSTerm_DF63 = strDSODSTerm_DF63;
  }


  public void setStrDSVNTerm_DF810D(String strDSVNTerm_DF810D) {
 		this.strDSVNTerm_DF810D = strDSVNTerm_DF810D;
  }


  /**
   * Null is allowed here and simply leaves out the DF8501 entry.
   */
  public void setStrDefaultDDOL_DF8501(String strDefaultDDOL_DF8501) {
 		this.strDefaultDDOL_DF8501 = strDefaultDDOL_DF8501;
  }


  /**
   * Null is allowed here and simply leaves out the DF8502 entry, which otherwise is the last inner
   * item.
   */
  public void setStrDefaultTDOL_DF8502(String strDefaultTDOL_DF8502) {
 		this.strDefaultTDOL_DF8502 = strDefaultTDOL_DF8502;
  }


  public void setStrDefaultUDOL_DF811A(String strDefaultUDOL_DF811A) {
 		this.strDefaultUDOL_DF811A = strDefaultUDOL_DF811A;
  }


  /**
   * Null is allowed and leaves out 9F1E; any non-null value, even empty, is written out.
   */
  public void setStrInterfaceDeviceSerialNumber_9F1E(String strInterfaceDeviceSerialNumber_9F1E) {
 		this.strInterfaceDeviceSerialNumber_9F1E = strInterfaceDeviceSerialNumber_9F1E;
  }


  public void setStrKernelConfiguration_DF811B(String strKernelConfiguration_DF811B) {
 		this.strKernelConfiguration_DF811B = strKernelConfiguration_DF811B;
  }

  public void setStrKernelID_DF02(String strKernelID_DF02) {
 		this.strKernelID_DF02 = strKernelID_DF02;
  }

  public void setStrKernelID_DF810C(String strKernelID_DF810C) {
 		this.strKernelID_DF810C = strKernelID_DF810C;
  }


  public void setStrMagStripeApplicationVersionNumber_9F6D(String strMagStripeApplicationVersionNumber_9F6D) {
 		this.strMagStripeApplicationVersionNumber_9F6D = strMagStripeApplicationVersionNumber_9F6D;
  }


  public void setStrMagStripeCVMCapabilityPerCVMRequired_DF811E(String strMagStripeCVMCapabilityPerCVMRequired_DF811E) {
 		this.strMagStripeCVMCapabilityPerCVMRequired_DF811E = strMagStripeCVMCapabilityPerCVMRequired_DF811E;
  }


  public void setStrMagStripeCVMCapabilityPerNoCVMRequired_DF812C(String strMagStripeCVMCapabilityPerNoCVMRequired_DF812C) {
 		this.strMagStripeCVMCapabilityPerNoCVMRequired_DF812C = strMagStripeCVMCapabilityPerNoCVMRequired_DF812C;
  }


  public void setStrMaxLifetimeTransactLogRecord_DF811C(String strMaxLifetimeTransactLogRecord_DF811C) {
 		this.strMaxLifetimeTransactLogRecord_DF811C = strMaxLifetimeTransactLogRecord_DF811C;
  }


  public void setStrMaxNumTransactLogRecords_DF811D(String strMaxNumTransactLogRecords_DF811D) {
 		this.strMaxNumTransactLogRecords_DF811D = strMaxNumTransactLogRecords_DF811D;
  }


  public void setStrMerchantCategoryCode_9F15(String strMerchantCategoryCode_9F15) {
 		this.strMerchantCategoryCode_9F15 = strMerchantCategoryCode_9F15;
  }


  public void setStrMerchantIdentifier_9F16(String strMerchantIdentifier_9F16) {
 		this.strMerchantIdentifier_9F16 = strMerchantIdentifier_9F16;
  }


  /**
   * Null leaves out 9F4E. The length is still computed by halving the character count, so the name
   * must already be hex-encoded.
   */
  public void setStrMerchantName_9F4E(String strMerchantName_9F4E) {
 		this.strMerchantName_9F4E = strMerchantName_9F4E;
  }

  public void setStrMinRRPGracePeriod_DF8132(String strMinRRPGracePeriod_DF8132) {
 		this.strMinRRPGracePeriod_DF8132 = strMinRRPGracePeriod_DF8132;
  }
  public void setStrMobileSupportIndicator_9F7E(String strMobileSupportIndicator_9F7E) {
 		this.strMobileSupportIndicator_9F7E = strMobileSupportIndicator_9F7E;
  }


  public void setStrNoOnDeviceCVM_DF8124(String strNoOnDeviceCVM_DF8124) {
 		this.strNoOnDeviceCVM_DF8124 = strNoOnDeviceCVM_DF8124;
  }


  public void setStrOnDeviceCVM_DF8125(String strOnDeviceCVM_DF8125) {
 		this.strOnDeviceCVM_DF8125 = strOnDeviceCVM_DF8125;
  }


  /**
   * Stored as given; a 12-character value becomes a 6-byte entry, so the default serializes as
   * "DF812606000000001000".
   */
  public void setStrReaderCVMRequiredLimit_DF8126( String strReaderCVMRequiredLimit_DF8126) {
 		this.strReaderCVMRequiredLimit_DF8126 = strReaderCVMRequiredLimit_DF8126;
  }


  public void setStrReaderContactlessFloorLimit_DF8123(String strReaderContactlessFloorLimit_DF8123) {
 		this.strReaderContactlessFloorLimit_DF8123 = strReaderContactlessFloorLimit_DF8123;
  }


  public void setStrSecurityCapability_DF811F(String strSecurityCapability_DF811F) {
 		this.strSecurityCapability_DF811F = strSecurityCapability_DF811F;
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


  /**
   * Null leaves out 9F1A, which is the field's starting state.
   */
  public void setStrTerminalCountryCode_9F1A(String strTerminalCountryCode_9F1A) {
 		this.strTerminalCountryCode_9F1A = strTerminalCountryCode_9F1A;
  }


  /**
   * Null leaves out 9F1C, which is the field's starting state.
   */
  public void setStrTerminalIdentification_9F1C(String strTerminalIdentification_9F1C) {
 		this.strTerminalIdentification_9F1C = strTerminalIdentification_9F1C;
  }


  public void setStrTerminalRiskManagement_9F1D(String strTerminalRiskManagement_9F1D) {
 		this.strTerminalRiskManagement_9F1D = strTerminalRiskManagement_9F1D;
  }


  public void setStrTerminalTransactionQualifiers_9F66( String strTerminalTransactionQualifiers_9F66) {
 		this.strTerminalTransactionQualifiers_9F66 = strTerminalTransactionQualifiers_9F66;
  }


  public void setStrTerminalType_9F35(String strTerminalType_9F35) {
 		this.strTerminalType_9F35 = strTerminalType_9F35;
  }

  /**
   * Serialized without a null check, and always as the outermost leading entry.
   */
  public void setStrTransType_DF36(String strTransType_DF36) {
 		this.strTransType_DF36 = strTransType_DF36;
  }


  
  /**
   * Builds the full nested TLV hex string from the current field values. It appends one entry per
   * field in the fixed order below, skipping null fields only where a check guards them. It then
   * adds the 7F00 wrapper, the AID entry, the 7F30 wrapper and the DF36 entry. Every unguarded
   * field must be non-null or the helper throws NullPointerException. Each call rebuilds the
   * string from scratch and changes no field.
   */
  public String formTLVFormat() { 
	  // Starts empty so that the first append produces just that entry; all inner entries collect
	  // here before wrapping.
	  String strMatchAIDParameters = "";

	  // Optional entry: written only when set, and its position in the sequence is fixed here no
	  // matter when the setter was called.
	  if (this.strAcquirerIdentifier_9F01 != null) {
		  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strAcquirerIdentifier_9F01, "9F01");
	  }
	  // With the default "0000000000" this appends "9F40050000000000", since 10 characters give 5
	  // bytes.
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strAdditionalTerminalCapabilities_9F40, "9F40");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strApplicationVersionNumber_9F09, "9F09");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strCardDataInputCapability_DF8117, "DF8117");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strCVMCapabilityPerCVMRequired_DF8118, "DF8118");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strCVMCapabilityPerNoCVMRequired_DF8119, "DF8119");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strDefaultUDOL_DF811A, "DF811A");
	  // The data storage fields here default to empty strings, so with defaults each one adds only
	  // its tag followed by 00.
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strDSACType_DF8108, "DF8108");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strDSInput_DF60, "DF60");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strDSInput_DF8109, "DF8109");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strDSODSInfo_DF62, "DF62");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strDSODSInfoForReader_DF810A, "DF810A");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strDSODSTerm_DF63, "DF63");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strDSVNTerm_DF810D, "DF810D");
	  // Optional serial number entry; it starts null, so by default it is absent.
	  if (this.strInterfaceDeviceSerialNumber_9F1E != null) {
		  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strInterfaceDeviceSerialNumber_9F1E, "9F1E");
	  }
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strKernelConfiguration_DF811B, "DF811B");
	  // DF810C is written here inside 7F00, separately from DF02 further down.
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strKernelID_DF810C, "DF810C");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strMagStripeApplicationVersionNumber_9F6D, "9F6D");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strMagStripeCVMCapabilityPerCVMRequired_DF811E, "DF811E");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strMagStripeCVMCapabilityPerNoCVMRequired_DF812C, "DF812C");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strMaxLifetimeTransactLogRecord_DF811C, "DF811C");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strMaxNumTransactLogRecords_DF811D, "DF811D");
	  // The three merchant fields start null and are written only when set, in the order 9F15,
	  // 9F16, 9F4E.
	  if (this.strMerchantCategoryCode_9F15 != null) {
		  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strMerchantCategoryCode_9F15, "9F15");
	  }
	  if (this.strMerchantIdentifier_9F16 != null) {
		  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strMerchantIdentifier_9F16, "9F16");
	  }
	  if (this.strMerchantName_9F4E != null) {
		  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strMerchantName_9F4E, "9F4E");
	  }
	  // Defaults to an empty string, so unless set this appends "9F7E00".
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strMobileSupportIndicator_9F7E, "9F7E");
	  // These four fields default to 12-character strings, so each gives a 6-byte entry, for
	  // example "DF812306000000010000".
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strReaderContactlessFloorLimit_DF8123, "DF8123");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strNoOnDeviceCVM_DF8124, "DF8124");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strOnDeviceCVM_DF8125, "DF8125");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strReaderCVMRequiredLimit_DF8126, "DF8126");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strSecurityCapability_DF811F, "DF811F");
	  // Action codes are written in the order DF8122, DF8121, DF8120; only this sequence decides
	  // their output order.
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strTerminalActionCodesOnLine_DF8122, "DF8122");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strTerminalActionCodesDenial_DF8121, "DF8121");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strTerminalActionCodesDefault_DF8120, "DF8120");
	  // Terminal capabilities start null and are written only after a setter gives them a value.
	  if (this.strTerminalCapabilities_9F33 != null) {
		  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strTerminalCapabilities_9F33, "9F33");
	  }
	  // The 9F1C field has no initializer, so it is skipped until
	  // setStrTerminalIdentification_9F1C provides a value.
	  if (this.strTerminalIdentification_9F1C != null) {
		  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strTerminalIdentification_9F1C, "9F1C");
	  }
	  // The 16-character default gives length 08 for this entry.
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strTerminalRiskManagement_9F1D, "9F1D");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strTerminalType_9F35, "9F35");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strTerminalTransactionQualifiers_9F66, "9F66");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strMinRRPGracePeriod_DF8132, "DF8132");
	  // DF01 and DF02 come after DF8132 and before the optional 9F1A, DF8501 and DF8502, so those
	  // optional entries, when present, are the last inner items.
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strAppSelIndicator_DF01, "DF01");
	  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strKernelID_DF02, "DF02");
	  // Country code has no initializer, so by default this entry is absent.
	  if (this.strTerminalCountryCode_9F1A != null) {
		  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strTerminalCountryCode_9F1A, "9F1A");
	  }
	  // DDOL and TDOL start null; DF8501, when present, comes before DF8502.
	  if (this.strDefaultDDOL_DF8501 != null) {
		  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strDefaultDDOL_DF8501, "DF8501");
	  }
	  if (this.strDefaultTDOL_DF8502 != null) {
		  strMatchAIDParameters = strMatchAIDParameters + formTLVFormat(this.strDefaultTDOL_DF8502, "DF8502");
	  }
	  
	  // wrap in 7F00 with a long-form length (81 XX or 82 0XXX)
	  String strMatchAIDParametersLengthHex;
	  // Chooses the 7F00 length form by inner byte count: up to 255 bytes uses 81 followed by the
	  // hex length, and more uses 82, a literal 0, then the hex length. For example, 200 inner
	  // bytes give "c8" and the header "7F0081c8"; 300 bytes give "12c" and the header
	  // "7F0082012c". The header is put in front, so the payload follows it.
	  if (strMatchAIDParameters.length()/2 <= 255) {
	      strMatchAIDParametersLengthHex = Integer.toHexString(strMatchAIDParameters.length()/2);
		  strMatchAIDParameters = "7F0081" + strMatchAIDParametersLengthHex + strMatchAIDParameters;
	  } else {
	      strMatchAIDParametersLengthHex = Integer.toHexString(strMatchAIDParameters.length()/2);
		  // The literal 0 before the hex digits brings a three-digit length such as "12c" up to
		  // four digits, here "012c".
		  strMatchAIDParameters = "7F00820" + strMatchAIDParametersLengthHex + strMatchAIDParameters;
	  }	  
	  // The AID entry is added in front after the 7F00 wrap, so it sits inside 7F30 but outside
	  // 7F00, and its bytes count toward the 7F30 length computed next.
	  strMatchAIDParameters = formTLVFormat(strApplicationIdentifier_9F06, "9F06") + strMatchAIDParameters;
	  
	  // wrap AID and 7F00 block in 7F30 the same way
	  if (strMatchAIDParameters.length()/2 <= 255) {
	      // The length is computed over the AID entry plus the whole 7F00 block, header included.
	      // For example, a 200-byte payload makes a 204-byte block. With the 10-byte entry for the
	      // default 7-byte AID, that totals 214 bytes, hex "d6", giving "7F3081d6".
	      strMatchAIDParametersLengthHex = Integer.toHexString(strMatchAIDParameters.length()/2);
		  strMatchAIDParameters = "7F3081" + strMatchAIDParametersLengthHex + strMatchAIDParameters;
	  } else {
	      strMatchAIDParametersLengthHex = Integer.toHexString(strMatchAIDParameters.length()/2);
		  // Same long-form rule as the 7F00 wrap, applied to the larger combined length.
		  strMatchAIDParameters = "7F30820" + strMatchAIDParametersLengthHex + strMatchAIDParameters;
	  }
	  // DF36 is added in front last and stays outside every wrapper; with the default "00" the
	  // result starts "DF360100" followed by the 7F30 block.
	  strMatchAIDParameters  = formTLVFormat(this.strTransType_DF36, "DF36")+ strMatchAIDParameters;
	  
	  // The result mixes uppercase tag literals with lowercase length digits from
	  // Integer.toHexString.
	  return strMatchAIDParameters;
  }
}
