package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.ASAPFieldConstants;
import com.torrovik.asap.protocol.Format;
import com.torrovik.asap.protocol.request.ReportRequest;

/**
 * Class containing all the parameters needed for A-$Cast report. 
 */
public class ReportResponse extends Response {
	// 102 is the report operation code
	public ReportResponse() {
		// 102 becomes the final operationCode sent in field 25. Since it is not 21, isWait always
		// returns false here.
		super(102);
	}

	/**
	 * Creates a <code>ReportResponse</code> based on the given
	 * <code>ReportRequest</code> object.
	 * 
	 * @param request
	 *            <code>ReportRequest</code> object.
	 */
	public ReportResponse(ReportRequest request) {
		super(102);

		// A null request leaves commandMode at 0 and uniqTrxNumber null, the same as the no-arg
		// constructor.
		if (request == null) {
			return;
		}

		// The report mode is copied unchanged from the request and goes out in field 65.
		this.commandMode = request.getCommandMode();
		// The request's trxNumber is stored as uniqTrxNumber, field 26.
		this.uniqTrxNumber = request.getTrxNumber();
	}

	/**
	 * Not marked optional, so it holds 0 when no request was given and no setter was called.
	 */
	@ASAPField(fieldCode = ASAPFieldConstants.COMMAND_MODE, format = Format.INT)
	private int commandMode;
	
	@ASAPField(fieldCode = ASAPFieldConstants.DEBUG_DATA_1, format = Format.B64, isMandatory = false)
	private String debugData1;

	@ASAPField(fieldCode = ASAPFieldConstants.PRINT_DATA_CODE, format = Format.B64, isMandatory = false)
	private String printData;

	@ASAPField(fieldCode = ASAPFieldConstants.UNIQ_TRX_NUM_CODE, format = Format.STR, isMandatory = false)
	private String uniqTrxNumber;
	
	/**
	 * Returns report mode.
	 * 
	 * @return The <code>int</code> value of report mode.
	 */
	public int getCommandMode() {
		return commandMode;
	}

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
	 * Returns a unique transaction number.
	 * 
	 * @return The <code>String</code> value of transaction number.
	 */
	public String getUniqTrxNumber() {
		return uniqTrxNumber;
	}

	/**
	 * Sets report mode.
	 * 
	 * @param commandMode
	 *            <code>int</code> value of report mode.
	 */
	public void setCommandMode(int commandMode) {
		this.commandMode = commandMode;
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

	/**
	 * Sets a unique transaction number.
	 * 
	 * @param uniqTrxNumber
	 *            <code>String</code> value of transaction number.
	 */
	public void setUniqTrxNumber(String uniqTrxNumber) {
		this.uniqTrxNumber = uniqTrxNumber;
	}

	@Override
	public String toString() {
		// Omits respCode, trxStatus and the other inherited values, because super.toString() is
		// not called.
		return "ReportResponse(" + "uniqTrxNumber=" + this.getUniqTrxNumber()
				+ ", commandMode=" + this.getCommandMode()
				+ ", printData=" + this.getPrintData()
				+ ", debugData1=" + this.getDebugData1()
				+ ")";
	}
}
