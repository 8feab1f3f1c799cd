package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.ASAPFieldConstants;
import com.torrovik.asap.protocol.Format;

/**
 * Abstract class containing common parameters of response packets. An exact
 * A-$Cast response (e.g. <code>SaleResponse</code>) class is inherited from
 * <code>Response</code> and it contains an exact response operation parameters
 * for an appropriate operation.
 */
public abstract class Response {
	/**
	 * Basic constructor of the class
	 * 
	 * @param operationCode
	 *            Operation code of the response.
	 */
	public Response(int operationCode) {
		// Final, so a response keeps the code its subclass passed, and isWait depends on that code
		// alone.
		this.operationCode = operationCode;
		// Starts as OTHER_ERROR while success starts at 0. A response that is never filled in
		// therefore reads as a failure.
		this.errorReason = ErrorReason.OTHER_ERROR.value;
	}

	/**
	 * Deprecated, but still annotated with field 100, so it stays part of the packet. setSuccess
	 * only ever writes 1 or 0 here.
	 */
	@ASAPField(fieldCode = ASAPFieldConstants.TRX_SUCCESS, format = Format.INT)
    @Deprecated
	protected int success;

	/**
	 * Deprecated, but still field 101. It holds the raw int value of an ErrorReason, not the enum
	 * itself.
	 */
	@ASAPField(fieldCode = ASAPFieldConstants.TRX_ERROR_REASON, format = Format.INT)
    @Deprecated
	protected int errorReason;

	@ASAPField(fieldCode = ASAPFieldConstants.OPERATION_CODE_CODE, format = Format.INT)
	private final int operationCode;

	@ASAPField(fieldCode = ASAPFieldConstants.RESP_CODE_CODE, format = Format.STR, isMandatory = false)
	private String respCode;

	@ASAPField(fieldCode = ASAPFieldConstants.RESP_CODE_DESC_CODE, format = Format.STR, isMandatory = false)
	private String respCodeDesc;

	/**
	 * Not marked optional, unlike respCode and respCodeDesc. It stays null until setTrxStatus
	 * runs.
	 */
	@ASAPField(fieldCode = ASAPFieldConstants.TRX_STATUS_CODE, format = Format.STR)
	private String trxStatus;

	/**
	 * Returns reason why A-$CastPlugin was unable to perform operation.
	 * 
	 * @return The reason of operation error.
	 * 
	 * @see ErrorReason
	 */
	public ErrorReason getErrorReason() {
		// The stored int is converted on every call. How an unknown value maps depends on
		// ErrorReason.fromValue.
		return ErrorReason.fromValue(errorReason);
	}

	/**
	 * Returns the operation code of the response.
	 * 
	 * @return The <code>int</code> value of the operation code.
	 */
	public int getOperationCode() {
		return operationCode;
	}

	/**
	 * Returns the response code of the operation.
	 * 
	 * @return The <code>String</code> value of the response code.
	 */
	public String getRespCode() {
		return respCode;
	}

	/**
	 * Returns the response description of the operation.
	 * 
	 * @return The <code>String</code> value of the response description.
	 */
	public String getRespCodeDesc() {
		return respCodeDesc;
	}
	
	/**
	 * Returns the success of the operation.
	 * 
	 * @return The <code>int</code> value meaning success of the operation.
	 */
	@Deprecated
	public int getSuccess() {
		return success;
	}

	/**
	 * Returns the current transaction status.
	 *
	 * @return The <code>String</code> value of the current transaction status.
	 */
	public String getTrxStatus() {
		return trxStatus;
	}

	/**
	 * Returns the success of the operation.
	 * 
	 * @return The <code>boolean</code> value meaning success of the operation.
	 */
	public boolean isSuccess() {
		// Only exactly 1 counts as success. Both 0 and any other received value read as false.
		return success == 1;
	}

	/**
	 * Returns <code>true</code> if the operation transaction enters a waiting
	 * mode, otherwise returns <code>false</code>.
	 * 
	 * @return <code>boolean</code> wait status value.
	 */
	public boolean isWait() {
		// 21 is the wait operation code
		return operationCode == 21;
	}

    /**
     * Sets the reason why A-$CastPlugin was unable to perform operation.
     *
     * @param reason The reason of operation error.
     *
     * @see ErrorReason
     */
    public void setErrorReason(ErrorReason reason) {
        // A null reason throws NullPointerException here and leaves the previous value in place.
        this.errorReason = reason.value;
    }

	/**
	 * Sets the response code of the operation.
	 * 
	 * @param respCode
	 *            <code>String</code> value of the response code.
	 */
	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	/**
	 * Sets the response description of the operation.
	 * 
	 * @param respCodeDesc
	 *            <code>String</code> value of the response description.
	 */
	public void setRespCodeDesc(String respCodeDesc) {
		this.respCodeDesc = respCodeDesc;
	}

	/**
	 * Sets the success of the operation
	 * 
	 * @param isSuccess
	 *            <code>boolean</code> value meaning success of the operation.
	 */
	public void setSuccess(boolean isSuccess) {
		// Maps the boolean to 1 or 0, the values isSuccess tells apart.
		this.success = (isSuccess) ? 1 : 0;
	}

    /**
     * Sets the current transaction status.
     *
     * @param trxStatus <code>String</code> value of the current transaction status.
     */
    public void setTrxStatus(String trxStatus) {
        this.trxStatus = trxStatus;
    }

	@Override
	public String toString() {
		// Prints success as the raw int and errorReason after conversion through
		// ErrorReason.fromValue.
		return "Response(" + "respCode=" + this.getRespCode()
				+ ", respCodeDesc=" + this.getRespCodeDesc()
				+ ", trxStatus=" + this.getTrxStatus()
				+ ", success=" + this.getSuccess()
				+ ", errorReason=" + this.getErrorReason()
				+ ", operationCode=" + this.getOperationCode()
				+ ")";
	}
}
