package com.torrovik.asap.protocol.request;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.ASAPFieldConstants;
import com.torrovik.asap.protocol.ASAPOperationCodes;
import com.torrovik.asap.protocol.Format;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class RefundRequest extends Request {

	/**
	 * Boxed like currency, so it is null only after the no-argument constructor.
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
	 * Operation code 29 marks a refund.
	 */
	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.OPERATION_CODE_CODE, format = Format.INT)
	private int operationCode = ASAPOperationCodes.REFUND;

	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.UNIQ_TRX_NUM_CODE, format = Format.STR, isMandatory = false)
	private String trxNumber;

	/**
	 * Código de identificación de la tarjeta.
	 */
	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.TOKEN, format = Format.STR, isMandatory = false)
	private String token;

	/**
	 * Campo utilizado para enviar en forma libre datos del cliente para que
	 * sean consideradas reportando las transacciones.
	 */
	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.DEBUG_DATA_1, format = Format.B64, isMandatory = false)
	private String debugData1;

	/**
	 * Identificador de transacción del servidor de refund que se busca anular total
	 * o parcial. En este campo se envía el valor que el servidor devolvió.
	 */
	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.COMM_SERVER_TRX_ID_CODE, format = Format.STR, isMandatory = false)
	private String serverTrxId;

	/**
	 * Identificación interna del comercio del cliente.
	 */
	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.MERCHANT_ID_CODE, format = Format.STR, isMandatory = false)
	private String merchantId;

	/**
	 * Contiene el último número de transacción informado al servidor para la
	 * operación a ser anulada.
	 */
	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.UNIQ_ORIG_TRX_NUM_CODE, format = Format.STR, isMandatory = false)
	private String origTrxNumber;

	public RefundRequest() {
	}

	/**
	 * Instancia con parámetros por defecto.
	 */
	public static RefundRequest getDefault(long amount, int currency, String serverTrxId, String trxNumber) {
		// serverTrxId comes before trxNumber here, but each still lands in its own field. Token,
		// debugData1, merchantId and origTrxNumber are left null.
		return new RefundRequest(amount, currency, trxNumber, null, null, serverTrxId, null, null);
	}

	@Deprecated
	public RefundRequest(long amount, int currency, String token) {
		// Only amount, currency and token are set. trxNumber, serverTrxId and origTrxNumber stay
		// null.
		this(amount, currency, null, token, null, null, null, null);
	}

	@Deprecated
	public RefundRequest(long amount, int currency, String trxNumber, String token) {
		this(amount, currency, trxNumber, token, null, null, null, null);
	}

	@Deprecated
	public RefundRequest(long amount, int currency, String trxNumber, String token, String debugData1) {
		this(amount, currency, trxNumber, token, debugData1, null, null, null);
	}

	@Deprecated
	public RefundRequest(long amount, int currency, String trxNumber, String token, String debugData1,
			String serverTrxId, String merchantId) {
		// origTrxNumber stays null. Use the eight-argument constructor to send it.
		this(amount, currency, trxNumber, token, debugData1, serverTrxId, merchantId, null);
	}

	/**
	 * trxNumber comes before token here, while SaleRequest and PaymentRequest take token first.
	 * Swapping two String arguments still compiles, so check the order at every call.
	 */
	public RefundRequest(long amount, int currency, String trxNumber, String token, String debugData1,
			String serverTrxId, String merchantId, String origTrxNumber) {
		this.amount = amount;
		this.currency = currency;
		this.token = token;
		this.trxNumber = trxNumber;
		this.debugData1 = debugData1;
		this.serverTrxId = serverTrxId;
		this.merchantId = merchantId;
		this.origTrxNumber = origTrxNumber;
	}

}
