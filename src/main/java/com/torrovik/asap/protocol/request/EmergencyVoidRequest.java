/*
 * Holds the fields of an emergency-void request, each tagged with an ASAP field code and format.
 * operationCode is preset to the EMERGENCYVOID constant. Every constructor that takes arguments
 * chains to the three-argument one, so optional fields left unset stay null.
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
public class EmergencyVoidRequest extends Request {

	/**
	 * Set at declaration, so every constructor, including the no-argument one, starts with this
	 * code; the setter can still overwrite it.
	 */
	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.OPERATION_CODE_CODE, format = Format.INT)
	private int operationCode = ASAPOperationCodes.EMERGENCYVOID;

	/**
	 * Contiene el último número de transacción informado al servidor para la
	 * operación a ser anulada.
	 */
	@Getter
	@Setter
	@ASAPField(fieldCode = ASAPFieldConstants.UNIQ_TRX_NUM_CODE, format = Format.STR, isMandatory = false)
	private String trxNumber;

	/**
	 * Tagged as B64 format, unlike the STR fields, but this class stores the value exactly as
	 * given.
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

	public EmergencyVoidRequest() {
	}

	/**
	 * Instancia con valores por defecto.
	 */
	public static EmergencyVoidRequest getDefault() {
		// Gives the same field values as the no-argument constructor: all three optional fields
		// stay null.
		return new EmergencyVoidRequest(null, null, null);
	}

	public EmergencyVoidRequest(String trxNumber) {
		this(trxNumber, null, null);
	}

	public EmergencyVoidRequest(String trxNumber, String debugData1) {
		this(trxNumber, debugData1, null);
	}

	/**
	 * Assigns each argument without checks; nulls are accepted, matching isMandatory = false on
	 * all three fields.
	 */
	public EmergencyVoidRequest(String trxNumber, String debugData1, String merchantId) {
		this.trxNumber = trxNumber;
		this.debugData1 = debugData1;
		this.merchantId = merchantId;
	}

}
