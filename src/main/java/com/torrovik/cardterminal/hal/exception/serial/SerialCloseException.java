package com.torrovik.cardterminal.hal.exception.serial;

import com.torrovik.cardterminal.hal.BaseSerial;

import app.error.CodedException;
import app.error.ErrorCode;

public class SerialCloseException extends CodedException {

    public SerialCloseException(final ErrorCode errorCode) {
        super(errorCode);
    }

    /**
     * The port could not be closed: an I/O failure on the line, SERIAL_READ_WRITE_ERROR.
     */
    public SerialCloseException() {
        this(BaseSerial.SerialErrors.SERIAL_READ_WRITE_ERROR);
    }

}
