/*
 * Printer contract: open and close it, report missing paper, and print text, which may throw
 * PrintException.
 */
package com.torrovik.cardterminal.hal;

import android.content.Context;

import com.torrovik.cardterminal.hal.exception.printer.PrintException;

public interface BaseCheckPrinter {
    void close();

    boolean isPaperMissing();

    void open();

    void print(Context context, String text) throws PrintException;
}
