package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.ASAPFieldConstants;
import com.torrovik.asap.protocol.Format;

/**
 * Class containing all the parameters needed for A-$Cast status checking
 * response.
 */
public class StatusResponse extends Response {
	/**
	 * Creates a blank <code>StatusResponse</code>.
	 */
	public StatusResponse() {
		// 31 is the status operation code
		super(31);
	}

	/**
	 * Beyond the common Response fields, this class carries only Base64 debug and print data.
	 * There is no request-based constructor, so both stay null until they are set.
	 */
	@ASAPField(fieldCode = ASAPFieldConstants.DEBUG_DATA_1, format = Format.B64, isMandatory = false)
	private String debugData1;

	@ASAPField(fieldCode = ASAPFieldConstants.PRINT_DATA_CODE, format = Format.B64, isMandatory = false)
	private String printData;

	/**
	 * Returns debug information.
	 * 
	 * @return The <code>String</code>, which is debug information in Base64
	 *         format. You can decode it as follows:<br>
	 *         <code>new String(Base64.decode(debugData1)).</code>
	 */
	public String getDebugData1() {
		return debugData1;
	}

	/**
	 * Returns the text of printed information.
	 * 
	 * @return The <code>String</code>, which is printed information in Base64
	 *         format. You can decode it as follows:
	 *         <code>new String(Base64.decode(printData)).</code>
	 */
	public String getPrintData() {
		return printData;
	}

	/**
	 * Sets debug information.
	 * 
	 * @param debugData1
	 *            <code>String</code>, which is debug information in Base64
	 *            format. You can encode it as follows:
	 *            <code>new String(Base64.encode(...)).</code>
	 */
	public void setDebugData1(String debugData1) {
		this.debugData1 = debugData1;
	}

	/**
	 * Sets the text of printed information.
	 * 
	 * @param printData
	 *            <code>String</code>, which is printed information in Base64
	 *            format. You can encode it as follows:
	 *            <code>new String(Base64.encode(...)).</code>
	 */
	public void setPrintData(String printData) {
		this.printData = printData;
	}

	@Override
	public String toString() {
		// Leaves out respCode, trxStatus and the other inherited values, because super.toString()
		// is not called.
		return "StatusResponse(" + "debugData1=" + this.getDebugData1()
				+ ", printData=" + this.getPrintData()
				+ ")";
	}
}
