package com.torrovik.asap.protocol.request;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.ASAPFieldConstants;
import com.torrovik.asap.protocol.ASAPOperationCodes;
import com.torrovik.asap.protocol.Format;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class ReconciliationRequest extends Request {

	/**
	 * Operation code 59. Unlike sale, payment and refund, this request carries no amount or
	 * currency.
	 */
	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.OPERATION_CODE_CODE, format = Format.INT)
	private int operationCode = ASAPOperationCodes.RECONCILIATION;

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

	public ReconciliationRequest() {
	}

	/**
	 * Instancia con parámetros por defecto.
	 */
	public static ReconciliationRequest getDefault(String trxNumber) {
		// Token, debugData1 and merchantId are left null. Only trxNumber is set.
		return new ReconciliationRequest(null, trxNumber, null, null);
	}

	/**
	 * Usar ReconciliationRequest(String token, String trxNumber, String debugData1)
	 * para asignar trxNumber y debugData1.
	 */
	@Deprecated
	public ReconciliationRequest(String token) {
		// trxNumber, debugData1 and merchantId stay null after this constructor.
		this(token, null, null, null);
		this.token = token;
	}

	/**
	 * Usar ReconciliationRequest(String token, String trxNumber, String debugData1,
	 * String merchantId) para asignar merchantId.
	 */
	@Deprecated
	public ReconciliationRequest(String token, String trxNumber, String debugData1) {
		// merchantId stays null. Use the setter or the four-argument constructor to send it.
		this(token, trxNumber, debugData1, null);
		this.token = token;
		this.trxNumber = trxNumber;
		this.debugData1 = debugData1;
	}

	/**
	 * Every argument may be null, because all fields except the operation code are optional.
	 */
	public ReconciliationRequest(String token, String trxNumber, String debugData1, String merchantId) {
		this.token = token;
		this.trxNumber = trxNumber;
		this.debugData1 = debugData1;
		this.merchantId = merchantId;
	}

}
