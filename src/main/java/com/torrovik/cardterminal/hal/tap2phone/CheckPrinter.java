/*
 * Printer that never reports missing paper and whose print, open and close calls do nothing, so
 * printing succeeds without output or error.
 */
package com.torrovik.cardterminal.hal.tap2phone;

import android.content.Context;

import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;

public class CheckPrinter implements BaseCheckPrinter {

    @Override
    public boolean isPaperMissing() {
        return false;
    }

    @Override
    public void print(Context applicationContext, String data) throws PrintException {

    }

    @Override
    public void open() {

    }

    @Override
    public void close() {

    }
}
