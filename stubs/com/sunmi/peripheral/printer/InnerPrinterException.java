// Stand-in for the Sunmi printer library's InnerPrinterException (the printer service cannot be bound).
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
    public InnerPrinterException(String message) {
        super(message);
    }
}
