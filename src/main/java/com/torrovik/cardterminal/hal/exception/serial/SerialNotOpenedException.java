/*
 * Coded exception for use of a serial port that has not been opened; it takes any ErrorCode, and
 * with no argument it defaults to SERIAL_NOT_OPENED.
 */
package com.torrovik.cardterminal.hal.exception.serial;

import com.torrovik.cardterminal.hal.BaseSerial;

import app.error.CodedException;
import app.error.ErrorCode;

public class SerialNotOpenedException extends CodedException {

    public SerialNotOpenedException(final ErrorCode errorCode) {
        super(errorCode);
    }

    public SerialNotOpenedException() {
        this(BaseSerial.SerialErrors.SERIAL_NOT_OPENED);
    }

}
