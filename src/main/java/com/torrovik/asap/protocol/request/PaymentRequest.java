/*
 * Describes a payment request: amount and currency as INT fields, the PAYMENT operation code, and
 * an optional token, transaction number, Base64 debug data and merchant id. Every constructor that
 * takes arguments funnels into the six-argument one. getDefault fills only amount, currency and
 * trxNumber.
 */
package com.torrovik.asap.protocol.request;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.ASAPFieldConstants;
import com.torrovik.asap.protocol.ASAPOperationCodes;
import com.torrovik.asap.protocol.Format;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class PaymentRequest extends Request {

	/**
	 * A boxed Long, so the no-argument constructor leaves it null. The argument constructors take
	 * a primitive long and autobox it, so they never leave it null.
	 */
	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.AMOUNT_CODE, format = Format.INT)
	private Long amount;

	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.CURRENCY_CODE, format = Format.INT)
	private Integer currency;

	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.OPERATION_CODE_CODE, format = Format.INT)
	private int operationCode = ASAPOperationCodes.PAYMENT;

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

	public PaymentRequest() {
	}

	/**
	 * Instancia con parámetros por defecto.
	 */
	public static PaymentRequest getDefault(long amount, int currency, String trxNumber) {
		// Example: getDefault(1500, 1, "T1") gives amount 1500, currency 1 and trxNumber "T1",
		// with token, debugData1 and merchantId null.
		return new PaymentRequest(amount, currency, null, trxNumber, null, null);
	}

	/**
	 * Kept for older callers; trxNumber, debugData1 and merchantId come out null.
	 */
	@Deprecated
	public PaymentRequest(long amount, int currency, String token) {
		this(amount, currency, token, null, null, null);
	}

	@Deprecated
	public PaymentRequest(long amount, int currency, String token, String trxNumber, String debugData1) {
		this(amount, currency, token, trxNumber, debugData1, null);
	}

	/**
	 * Arguments go in the order amount, currency, token, trxNumber, debugData1, merchantId.
	 * Adjacent strings that are swapped still compile, so callers must follow this order.
	 */
	public PaymentRequest(long amount, int currency, String token, String trxNumber, String debugData1,
			String merchantId) {
		this.amount = amount;
		this.currency = currency;
		this.token = token;
		this.trxNumber = trxNumber;
		this.debugData1 = debugData1;
		this.merchantId = merchantId;
	}

}
