/*
 * Coded exception for serial hardware that cannot be reached; it takes any ErrorCode, and with no
 * argument it defaults to SERIAL_NOT_AVAILABLE.
 */
package com.torrovik.cardterminal.hal.exception.serial;

import com.torrovik.cardterminal.hal.BaseSerial;

import app.error.CodedException;
import app.error.ErrorCode;

public class SerialHardwareException extends CodedException {

    public SerialHardwareException(final ErrorCode errorCode) {
        super(errorCode);
    }

    public SerialHardwareException() {
        this(BaseSerial.SerialErrors.SERIAL_NOT_AVAILABLE);
    }

}
