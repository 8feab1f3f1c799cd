package com.torrovik.asap.protocol.request;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.ASAPFieldConstants;
import com.torrovik.asap.protocol.ASAPOperationCodes;
import com.torrovik.asap.protocol.Format;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class SaleRequest extends Request {

	/**
	 * Boxed, so it is null only after the no-argument constructor, even though the field is not
	 * marked optional.
	 */
	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.AMOUNT_CODE, format = Format.INT)
	private Long amount;

	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.CURRENCY_CODE, format = Format.INT)
	private Integer currency;

	/**
	 * Operation code 1 marks a sale. It is not a constructor argument, so only the setter changes
	 * it.
	 */
	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.OPERATION_CODE_CODE, format = Format.INT)
	private int operationCode = ASAPOperationCodes.SALE;

	/**
	 * Código de identificación de la tarjeta.
	 */
	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.TOKEN, format = Format.STR, isMandatory = false)
	private String token;

	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.UNIQ_TRX_NUM_CODE, format = Format.STR, isMandatory = false)
	private String trxNumber;

	/**
	 * Campo utilizado para enviar en forma libre datos del cliente para que
	 * sean consideradas reportando las transacciones.
	 */
	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.DEBUG_DATA_1, format = Format.B64, isMandatory = false)
	private String debugData1;

	/**
	 * Identificación interna del comercio del cliente.
	 */
	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.MERCHANT_ID_CODE, format = Format.STR, isMandatory = false)
	private String merchantId;

	public SaleRequest() {
	}

	/**
	 * Instancia con parámetros por defecto.
	 */
	public static SaleRequest getDefault(long amount, int currency, String trxNumber) {
		// No card token is sent. Only amount, currency and trxNumber get values.
		return new SaleRequest(amount, currency, null, trxNumber, null, null);
	}

	/**
	 * Usar SaleRequest(long amount, int currency, String token, String trxNumber,
	 * String debugData1) para asignar trxNumber y debugData1.
	 */
	@Deprecated
	public SaleRequest(long amount, int currency, String token) {
		// trxNumber, debugData1 and merchantId stay null after this constructor.
		this(amount, currency, token, null, null, null);
		this.amount = amount;
		this.currency = currency;
		this.token = token;
	}

	/**
	 * Usar SaleRequest(long amount, int currency, String token, String trxNumber,
	 * String debugData1, String merchantId) para asignar merchantId.
	 */
	@Deprecated
	public SaleRequest(long amount, int currency, String token, String trxNumber, String debugData1) {
		// merchantId stays null. Use the setter or the six-argument constructor to send it.
		this(amount, currency, token, trxNumber, debugData1, null);
		this.amount = amount;
		this.currency = currency;
		this.token = token;
		this.trxNumber = trxNumber;
		this.debugData1 = debugData1;
	}

	/**
	 * Token comes before trxNumber here, the opposite of RefundRequest.
	 */
	public SaleRequest(long amount, int currency, String token, String trxNumber, String debugData1,
			String merchantId) {
		this.amount = amount;
		this.currency = currency;
		this.token = token;
		this.trxNumber = trxNumber;
		this.debugData1 = debugData1;
		this.merchantId = merchantId;
	}

}
