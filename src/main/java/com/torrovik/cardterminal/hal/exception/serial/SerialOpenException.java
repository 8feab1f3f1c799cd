/*
 * Coded exception for a serial port that fails to open; it takes any ErrorCode, and with no
 * argument it defaults to SERIAL_CANNOT_OPEN.
 */
package com.torrovik.cardterminal.hal.exception.serial;

import com.torrovik.cardterminal.hal.BaseSerial;

import app.error.CodedException;
import app.error.ErrorCode;

public class SerialOpenException extends CodedException {

    public SerialOpenException(final ErrorCode errorCode) {
        super(errorCode);
    }

    public SerialOpenException() {
        this(BaseSerial.SerialErrors.SERIAL_CANNOT_OPEN);
    }

}
