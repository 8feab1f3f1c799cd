/*
 * Models a report request that carries the REPORT operation code and an integer commandMode, plus
 * an optional transaction number, Base64 debug data and merchant id. Every constructor that takes
 * more than commandMode chains to the four-argument one.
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
public class ReportRequest extends Request {

	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.OPERATION_CODE_CODE, format = Format.INT)
	private int operationCode = ASAPOperationCodes.REPORT;

	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.UNIQ_TRX_NUM_CODE, format = Format.STR, isMandatory = false)
	private String trxNumber;

	/**
	 * Unlike the string fields it has no isMandatory = false flag. Being a primitive it is never
	 * null, and the no-argument constructor leaves it at 0.
	 */
	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.COMMAND_MODE, format = Format.INT)
	private int commandMode;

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

	public ReportRequest() {
	}

	/**
	 * Instancia con parámetros por defecto.
	 */
	public static ReportRequest getDefault(int commandMode) {
		// Gives the same field values as new ReportRequest(commandMode).
		return new ReportRequest(commandMode, null, null, null);
	}

	/**
	 * Assigns commandMode directly instead of chaining; the strings stay null by default, as in
	 * the chained forms.
	 */
	public ReportRequest(int commandMode) {
		this.commandMode = commandMode;
	}

	public ReportRequest(int commandMode, String trxNumber) {
		this(commandMode, trxNumber, null, null);
	}

	public ReportRequest(int commandMode, String trxNumber, String debugData1) {
		this(commandMode, trxNumber, debugData1, null);
	}

	/**
	 * Stores commandMode without any range check.
	 */
	public ReportRequest(int commandMode, String trxNumber, String debugData1, String merchantId) {
		this.commandMode = commandMode;
		this.trxNumber = trxNumber;
		this.debugData1 = debugData1;
		this.merchantId = merchantId;
	}

}
