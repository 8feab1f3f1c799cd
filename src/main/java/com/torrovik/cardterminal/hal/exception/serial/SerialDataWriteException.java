/*
 * Coded exception for a failed serial write that takes any ErrorCode; with no argument it defaults
 * to SERIAL_READ_WRITE_ERROR, the same code the read exception uses.
 */
package com.torrovik.cardterminal.hal.exception.serial;

import com.torrovik.cardterminal.hal.BaseSerial;

import app.error.CodedException;
import app.error.ErrorCode;

public class SerialDataWriteException extends CodedException {

    public SerialDataWriteException(final ErrorCode errorCode) {
        super(errorCode);
    }

    public SerialDataWriteException() {
        this(BaseSerial.SerialErrors.SERIAL_READ_WRITE_ERROR);
    }

}
