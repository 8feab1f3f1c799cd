/*
 * Coded printer exception whose message key is PRINT_MSG_ERROR_ plus the constant name, as in
 * PRINT_MSG_ERROR_ERROR_PRN_PAPEROUT.
 */
package com.torrovik.cardterminal.hal.exception.printer;

import app.error.CodedException;

public class PrintException extends CodedException {

    public PrintException(final PrinterErrors errorCode) {
        super(errorCode, "PRINT_MSG_ERROR_" + errorCode.name());
    }

}
