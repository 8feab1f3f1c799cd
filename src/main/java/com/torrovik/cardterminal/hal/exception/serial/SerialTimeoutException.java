/*
 * Coded exception for a serial operation that times out; it takes any ErrorCode, and with no
 * argument it defaults to SERIAL_TIMEOUT.
 */
package com.torrovik.cardterminal.hal.exception.serial;

import com.torrovik.cardterminal.hal.BaseSerial;

import app.error.CodedException;
import app.error.ErrorCode;

public class SerialTimeoutException extends CodedException {

    public SerialTimeoutException(final ErrorCode errorCode) {
        super(errorCode);
    }

    public SerialTimeoutException() {
        this(BaseSerial.SerialErrors.SERIAL_TIMEOUT);
    }

}
