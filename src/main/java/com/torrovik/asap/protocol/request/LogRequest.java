/*
 * Models a log request that carries the LOG operation code and optional transaction fields, Base64
 * debug data and merchant id. Every constructor's first string goes to origTrxNumber. No
 * constructor sets trxNumber, so it stays null until setTrxNumber is called.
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
public class LogRequest extends Request {

	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.OPERATION_CODE_CODE, format = Format.INT)
	private int operationCode = ASAPOperationCodes.LOG;

	/**
	 * Contiene el último número de transacción informado al servidor para la
	 * operación de la que se reportan los logs.
	 */
	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.UNIQ_TRX_NUM_CODE, format = Format.STR, isMandatory = false)
	private String trxNumber;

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

	/**
	 * The only value getDefault requires. It is tagged with the original-transaction code,
	 * separate from trxNumber's code.
	 */
	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.UNIQ_ORIG_TRX_NUM_CODE, format = Format.STR, isMandatory = false)
	private String origTrxNumber;

	public LogRequest() {
	}

	/**
	 * Instancia con parámetros por defecto.
	 */
	public static LogRequest getDefault(String origTrxNumber) {
		// Same result as new LogRequest(origTrxNumber): debugData1 and merchantId stay null.
		return new LogRequest(origTrxNumber, null, null);
	}

	public LogRequest(String origTrxNumber) {
		this(origTrxNumber, null, null);
	}

	public LogRequest(String origTrxNumber, String debugData1) {
		this(origTrxNumber, debugData1, null);
	}

	/**
	 * Leaves trxNumber null and keeps operationCode at its LOG initializer.
	 */
	public LogRequest(String origTrxNumber, String debugData1, String merchantId) {
		this.origTrxNumber = origTrxNumber;
		this.debugData1 = debugData1;
		this.merchantId = merchantId;
	}

}
