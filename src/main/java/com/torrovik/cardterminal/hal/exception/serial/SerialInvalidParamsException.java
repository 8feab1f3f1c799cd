/*
 * Coded exception for serial parameters that fail checks; it takes any ErrorCode, and with no
 * argument it defaults to SERIAL_INVALID_PARAMS.
 */
package com.torrovik.cardterminal.hal.exception.serial;

import com.torrovik.cardterminal.hal.BaseSerial;

import app.error.CodedException;
import app.error.ErrorCode;

public class SerialInvalidParamsException extends CodedException {

    public SerialInvalidParamsException(final ErrorCode errorCode) {
        super(errorCode);
    }

    public SerialInvalidParamsException() {
        this(BaseSerial.SerialErrors.SERIAL_INVALID_PARAMS);
    }

}
