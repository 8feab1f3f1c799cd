package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.ASAPFieldConstants;
import com.torrovik.asap.protocol.Format;
import com.torrovik.asap.protocol.request.VoidRequest;

/**
 * Class containing all the parameters needed for A-$Cast void transaction
 * response.
 */
public class VoidResponse extends Response {
	// 4 is the void operation code
	public VoidResponse() {
		// 4 becomes the final operationCode sent in field 25. Since it is not 21, isWait always
		// returns false here.
		super(4);
	}

	/**
	 * Creates a <code>VoidResponse</code> based on the given
	 * <code>VoidRequest</code> object. Fills the following parameters:
	 * <ul>
	 * <li><code>amount</code>;</li>
	 * <li><code>currency</code>;</li>
	 * <li><code>token</code>;</li>
	 * <li><code>uniqTrxNumber</code>.</li>
	 * </ul>
	 * 
	 * @param request
	 *            <code>VoidRequest</code> object.
	 */
	public VoidResponse(VoidRequest request) {
		super(4);

		// A null request leaves amount and currency at 0 and token and uniqTrxNumber null, the
		// same as the no-arg constructor.
		if (request == null) {
			return;
		}

		// Only these four values come from the request. origTrxNumber, merchantId and extDeviceId
		// must be set separately.
		this.amount = request.getAmount();
		this.currency = request.getCurrency();
		this.token = request.getToken();
		// The request's trxNumber is stored as uniqTrxNumber, field 26.
		this.uniqTrxNumber = request.getTrxNumber();
	}

	/**
	 * Unlike SaleResponse, this class has no authCode, pan, readType or hostDateTime fields. The
	 * codes it does share keep the same numbers.
	 */
	@ASAPField(fieldCode = ASAPFieldConstants.ACQUIRING_BANK, format = Format.STR, isMandatory = false)
	private String acquiringBank;

	/**
	 * A long carried in INT format and not marked optional. It is 0 without a request.
	 */
	@ASAPField(fieldCode = ASAPFieldConstants.AMOUNT_CODE, format = Format.INT)
	private long amount;

	/**
	 * Not marked optional. It is 0 unless it is copied from the request or set.
	 */
	@ASAPField(fieldCode = ASAPFieldConstants.CURRENCY_CODE, format = Format.INT)
	private int currency;

	@ASAPField(fieldCode = ASAPFieldConstants.DEBUG_DATA_1, format = Format.B64, isMandatory = false)
	private String debugData1;

	@ASAPField(fieldCode = ASAPFieldConstants.EXT_DEVICE_DATE_TIME_CODE, format = Format.STR, isMandatory = false)
	private String extDeviceDateTime;

	/**
	 * Not marked optional, and no constructor fills it, so it stays null until set.
	 */
	@ASAPField(fieldCode = ASAPFieldConstants.EXT_DEVICE_ID_CODE, format = Format.STR)
	private String extDeviceId;

	@ASAPField(fieldCode = 30, format = Format.STR, isMandatory = false)
	private String invoiceNumber;

	/**
	 * Not marked optional, and no constructor fills it, so it stays null until set.
	 */
	@ASAPField(fieldCode = ASAPFieldConstants.MERCHANT_ID_CODE, format = Format.STR)
	private String merchantId;

	/**
	 * Optional field 29, the same code RefundResponse uses. No constructor sets it.
	 */
	@ASAPField(fieldCode = ASAPFieldConstants.UNIQ_ORIG_TRX_NUM_CODE, format = Format.STR, isMandatory = false)
	private String origTrxNumber;

	@ASAPField(fieldCode = ASAPFieldConstants.PRINT_DATA_CODE, format = Format.B64, isMandatory = false)
	private String printData;

	@ASAPField(fieldCode = ASAPFieldConstants.REF_NUMBER_CODE, format = Format.STR, isMandatory = false)
	private String refNumber;

	@ASAPField(fieldCode = ASAPFieldConstants.COMM_SERVER_TRX_ID_CODE, format = Format.STR, isMandatory = false)
	private String serverTrxId;

	@ASAPField(fieldCode = ASAPFieldConstants.TOKEN, format = Format.STR, isMandatory = false)
	private String token;

	@ASAPField(fieldCode = ASAPFieldConstants.UNIQ_TRX_NUM_CODE, format = Format.STR, isMandatory = false)
	private String uniqTrxNumber;

	/**
	 * Returns an acquiring bank identifier.
	 * 
	 * @return The <code>String</code>, which is acquiring bank identifier.
	 */
	public String getAcquiringBank() {
		return acquiringBank;
	}

	/**
	 * Returns a void amount.
	 * 
	 * @return The <code>long</code> value of void amount.
	 */
	public long getAmount() {
		return amount;
	}

	/**
	 * Returns a currency code.
	 * 
	 * @return The <code>int</code> value of currency code.
	 */
	public int getCurrency() {
		return currency;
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
	 * Returns date and time of the transaction in external device information
	 * system.
	 * 
	 * @return The <code>String</code>, which is the date and time of the
	 *         transaction in external device information system.
	 */
	public String getExtDeviceDateTime() {
		return extDeviceDateTime;
	}

	/**
	 * Returns an external device identifier.
	 * 
	 * @return The <code>String</code> value of the external device identifier.
	 */
	public String getExtDeviceId() {
		return extDeviceId;
	}

	/**
	 * Returns an invoice number.
	 * 
	 * @return The <code>String</code> value of invoice number.
	 */
	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	/**
	 * Returns a merchant account identifier.
	 * 
	 * @return The <code>String</code> value of the merchant account identifier.
	 */
	public String getMerchantId() {
		return merchantId;
	}

	/**
	 * Returns an original transaction number.
	 * 
	 * @return The <code>String</code>, which is original transaction number.
	 */
	public String getOrigTrxNumber() {
		return origTrxNumber;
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
	 * Returns a payment reference.
	 * 
	 * @return The <code>String</code>, which is payment reference.
	 */
	public String getRefNumber() {
		return refNumber;
	}

	/**
	 * Returns a server transaction identifier.
	 * 
	 * @return The <code>String</code> value of server transaction identifier.
	 */
	public String getServerTrxId() {
		return serverTrxId;
	}

	/**
	 * Returns a payment mean info token.
	 * 
	 * @return The <code>String</code> value of payment mean info token.
	 */
	public String getToken() {
		return token;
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
	 * Sets an acquiring bank identifier.
	 * 
	 * @param acquiringBank
	 *            <code>String</code>, which is acquiring bank identifier.
	 */
	public void setAcquiringBank(String acquiringBank) {
		this.acquiringBank = acquiringBank;
	}

	/**
	 * Sets a void amount.
	 * 
	 * @param amount
	 *            Void amount.
	 */
	public void setAmount(long amount) {
		this.amount = amount;
	}

	/**
	 * Sets a currency code.
	 * 
	 * @param currency
	 *            Currency code.
	 */
	public void setCurrency(int currency) {
		this.currency = currency;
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
	 * Sets date and time of the transaction in external device information
	 * system.
	 * 
	 * @param extDeviceDateTime
	 *            The <code>String</code>, which is the date and time of the
	 *            transaction in external device information system.
	 */
	public void setExtDeviceDateTime(String extDeviceDateTime) {
		this.extDeviceDateTime = extDeviceDateTime;
	}

	/**
	 * Sets the external device identifier.
	 * 
	 * @param extDeviceId
	 *            The <code>String</code> value of the external device
	 *            identifier.
	 */
	public void setExtDeviceId(String extDeviceId) {
		this.extDeviceId = extDeviceId;
	}

	/**
	 * Sets an invoice number.
	 * 
	 * @param invoiceNumber
	 *            <code>String</code> value of invoice number.
	 */
	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	/**
	 * Sets the merchant account identifier.
	 * 
	 * @param merchantId
	 *            <code>String</code> value of the merchant account identifier.
	 */
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	/**
	 * Sets an original transaction number.
	 * 
	 * @param origTrxNumber
	 *            <code>String</code>, which is original transaction number.
	 */
	public void setOrigTrxNumber(String origTrxNumber) {
		this.origTrxNumber = origTrxNumber;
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
	 * Sets a payment reference.
	 * 
	 * @param refNumber
	 *            <code>String</code>, which is payment reference.
	 */
	public void setRefNumber(String refNumber) {
		this.refNumber = refNumber;
	}

	/**
	 * Sets a server transaction identifier.
	 * 
	 * @param serverTrxId
	 *            <code>String</code> value of server transaction identifier.
	 */
	public void setServerTrxId(String serverTrxId) {
		this.serverTrxId = serverTrxId;
	}

	/**
	 * Sets a payment mean info token.
	 * 
	 * @param token
	 *            <code>String</code> value of payment mean info token.
	 */
	public void setToken(String token) {
		this.token = token;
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
		// Lists only this class's fields. Inherited Response values are left out because
		// super.toString() is not called, and token is printed as it is held.
		return "VoidResponse(" + "amount=" + this.getAmount()
				+ ", currency=" + this.getCurrency()
				+ ", uniqTrxNumber=" + this.getUniqTrxNumber()
				+ ", extDeviceId=" + this.getExtDeviceId()
				+ ", merchantId=" + this.getMerchantId()
				+ ", token=" + this.getToken()
				+ ", refNumber=" + this.getRefNumber()
				+ ", extDeviceDateTime=" + this.getExtDeviceDateTime()
				+ ", printData=" + this.getPrintData()
				+ ", debugData1=" + this.getDebugData1()
				+ ", serverTrxId=" + this.getServerTrxId()
				+ ", origTrxNumber=" + this.getOrigTrxNumber()
				+ ", acquiringBank=" + this.getAcquiringBank()
				+ ", invoiceNumber=" + this.getInvoiceNumber()
				+ ")";
	}
}
