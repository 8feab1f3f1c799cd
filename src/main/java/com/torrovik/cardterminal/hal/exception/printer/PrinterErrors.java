/*
 * Printer error codes tagged with MODULE_PRINTER; code() combines module and value into one
 * number, and only the odd values 3, 5 and 7 are used.
 */
package com.torrovik.cardterminal.hal.exception.printer;

import app.error.ErrorCode;
import app.error.ModuleCode;

public enum PrinterErrors implements ErrorCode {
    ERROR_PRN_PAPEROUT(3),
    ERROR_PRN_OVERHEAT(5),
    ERROR_PRINTER_IS_BROKEN(7);

    private final int code;

    PrinterErrors(final int code) {
        this.code = code;
    }

    @Override
    public String code() {
        // If the module code is M, ERROR_PRN_OVERHEAT gives M*1000 + 5, for example "4005" when M
        // is 4.
        final int moduleCode = this.getModuleCode().code;

        return String.valueOf(this.getValue() + (moduleCode * 1000));
    }

    @Override
    public ModuleCode getModuleCode() {
        return ModuleCode.MODULE_PRINTER;
    }

    @Override
    public int getValue() {
        return this.code;
    }
}
