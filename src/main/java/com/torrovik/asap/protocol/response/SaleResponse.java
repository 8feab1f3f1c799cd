package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.ASAPFieldConstants;
import com.torrovik.asap.protocol.Format;
import com.torrovik.asap.protocol.request.SaleRequest;

/**
 * Class containing all the parameters needed for A-$Cast sale transaction
 * response.
 */
public class SaleResponse extends Response {
	// 1 is the sale operation code
	public SaleResponse() {
		// 1 becomes the final operationCode sent in field 25. Since it is not 21, isWait always
		// returns false for a SaleResponse.
		super(1);
	}

	/**
	 * Creates a <code>SaleResponse</code> based on the given
	 * <code>SaleRequest</code> object. Fills the following parameters:
	 * <ul>
	 * <li><code>amount</code>;</li>
	 * <li><code>currency</code>;</li>
	 * <li><code>token</code>;</li>
	 * <li><code>uniqTrxNumber</code>.</li>
	 * </ul>
	 * 
	 * @param request
	 *            <code>SaleRequest</code> object.
	 */
	public SaleResponse(SaleRequest request) {
		super(1);

		// A null request leaves amount and currency at 0 and token and uniqTrxNumber null, the
		// same as the no-arg constructor.
		if (request == null) {
			return;
		}

		// Only these four values come from the request. pan, hostDateTime, readType, merchantId
		// and extDeviceId must be set separately.
		this.amount = request.getAmount();
		this.currency = request.getCurrency();
		this.token = request.getToken();
		// The request's trxNumber is stored as uniqTrxNumber and goes out in field 26.
		this.uniqTrxNumber = request.getTrxNumber();
	}

	@ASAPField(fieldCode = ASAPFieldConstants.ACQUIRING_BANK, format = Format.STR, isMandatory = false)
	private String acquiringBank;

	/**
	 * A long carried in INT format and not marked optional. It is 0 unless it is copied or set.
	 */
	@ASAPField(fieldCode = ASAPFieldConstants.AMOUNT_CODE, format = Format.INT)
	private long amount;

	@ASAPField(fieldCode = ASAPFieldConstants.AUTH_CODE_CODE, format = Format.STR, isMandatory = false)
	private String authCode;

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

	/**
	 * Not marked optional here, while RefundResponse declares the same field 6 optional.
	 */
	@ASAPField(fieldCode = ASAPFieldConstants.HOST_DATE_TIME_CODE, format = Format.STR)
	private String hostDateTime;

	@ASAPField(fieldCode = 30, format = Format.STR, isMandatory = false)
	private String invoiceNumber;

	/**
	 * Not marked optional, and no constructor fills it, so it stays null until set.
	 */
	@ASAPField(fieldCode = ASAPFieldConstants.MERCHANT_ID_CODE, format = Format.STR)
	private String merchantId;

	/**
	 * Not marked optional here, unlike in RefundResponse. No constructor sets it.
	 */
	@ASAPField(fieldCode = ASAPFieldConstants.PAN_CODE, format = Format.STR)
	private String pan;

	@ASAPField(fieldCode = ASAPFieldConstants.PRINT_DATA_CODE, format = Format.B64, isMandatory = false)
	private String printData;

	/**
	 * Not marked optional here, though it is optional in RefundResponse. As an int it reads 0 when
	 * unset.
	 */
	@ASAPField(fieldCode = ASAPFieldConstants.READ_TYPE_CODE, format = Format.INT)
	private int readType;

	@ASAPField(fieldCode = ASAPFieldConstants.REF_NUMBER_CODE, format = Format.STR, isMandatory = false)
	private String refNumber;

	@ASAPField(fieldCode = ASAPFieldConstants.COMM_SERVER_TRX_ID_CODE, format = Format.STR, isMandatory = false)
	private String serverTrxId;

	@ASAPField(fieldCode = ASAPFieldConstants.TOKEN, format = Format.STR, isMandatory = false)
	private String token;

	/**
	 * Filled from the request's trxNumber by the request-based constructor. Otherwise it stays
	 * null.
	 */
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
	 * Returns a sale amount.
	 * 
	 * @return The <code>long</code> value of sale amount.
	 */
	public long getAmount() {
		return amount;
	}

	/**
	 * Returns an authorization code.
	 * 
	 * @return The <code>String</code>, which is authorization code.
	 */
	public String getAuthCode() {
		return authCode;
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
	 * Returns date and time of the transaction in settlement host information
	 * system.
	 * 
	 * @return The <code>String</code>, which is date and time of the
	 *         transaction in settlement host information system.
	 */
	public String getHostDateTime() {
		return hostDateTime;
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
	 * Returns a PAN number of a payment card.
	 * 
	 * @return The <code>String</code> value of PAN number of a payment card.
	 */
	public String getPan() {
		return pan;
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
	 * Returns a reading type of payment means info.
	 * 
	 * @return The <code>int</code> value of reading type.
	 */
	public int getReadType() {
		return readType;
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
	 * Sets a sale amount.
	 * 
	 * @param amount
	 *            Sale amount.
	 */
	public void setAmount(long amount) {
		this.amount = amount;
	}

	/**
	 * Sets an authorization code.
	 * 
	 * @param authCode
	 *            <code>String</code>, which is authorization code.
	 */
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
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
	 * Sets date and time of the transaction in settlement host information
	 * system.
	 * 
	 * @param hostDateTime
	 *            <code>String</code>, which is date and time of the transaction
	 *            in settlement host information system.
	 */
	public void setHostDateTime(String hostDateTime) {
		this.hostDateTime = hostDateTime;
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
	 * Sets a PAN number of a payment card.
	 * 
	 * @param pan
	 *            <code>String</code> value of PAN number of a payment card.
	 */
	public void setPan(String pan) {
		this.pan = pan;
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
	 * Sets a reading type of payment means info.
	 * 
	 * @param readType
	 *            <code>int</code> value of reading type.
	 */
	public void setReadType(int readType) {
		this.readType = readType;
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
		// Lists only this class's fields. The inherited respCode, trxStatus, success and
		// errorReason are left out because super.toString() is not called. pan and token are
		// printed as they are held.
		return "SaleResponse(" + "amount=" + this.getAmount()
				+ ", currency=" + this.getCurrency()
				+ ", hostDateTime=" + this.getHostDateTime()
				+ ", readType=" + this.getReadType()
				+ ", pan=" + this.getPan()
				+ ", uniqTrxNumber=" + this.getUniqTrxNumber()
				+ ", extDeviceId=" + this.getExtDeviceId()
				+ ", merchantId=" + this.getMerchantId()
				+ ", token=" + this.getToken()
				+ ", authCode=" + this.getAuthCode()
				+ ", refNumber=" + this.getRefNumber()
				+ ", extDeviceDateTime=" + this.getExtDeviceDateTime()
				+ ", printData=" + this.getPrintData()
				+ ", debugData1=" + this.getDebugData1()
				+ ", serverTrxId=" + this.getServerTrxId()
				+ ", acquiringBank=" + this.getAcquiringBank()
				+ ", invoiceNumber=" + this.getInvoiceNumber()
				+ ")";
	}
}
