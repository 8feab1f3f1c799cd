/*
 * Coded exception for a failed serial read that takes any ErrorCode; the no-argument form uses
 * SERIAL_READ_WRITE_ERROR, which the write exception also uses.
 */
package com.torrovik.cardterminal.hal.exception.serial;

import com.torrovik.cardterminal.hal.BaseSerial;

import app.error.CodedException;
import app.error.ErrorCode;

public class SerialDataReadException extends CodedException {

    public SerialDataReadException(final ErrorCode errorCode) {
        super(errorCode);
    }

    public SerialDataReadException() {
        this(BaseSerial.SerialErrors.SERIAL_READ_WRITE_ERROR);
    }

}
