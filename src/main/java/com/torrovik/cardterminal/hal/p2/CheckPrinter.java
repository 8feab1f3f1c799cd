/*
 * Prints text through a printer service object. print clears printingFinished, makes three service
 * calls in order and maps any RemoteException to PrintException ERROR_PRINTER_IS_BROKEN.
 * innerResultCallbcak is passed to two of those calls and sets printingFinished on any result or
 * error. open and close do nothing, so print needs no setup call first.
 */
package com.torrovik.cardterminal.hal.p2;

import android.content.Context;
import android.os.RemoteException;

import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.exception.printer.PrintException;
import com.torrovik.cardterminal.hal.exception.printer.PrinterErrors;
import com.sunmi.peripheral.printer.i_2;
import com.sunmi.peripheral.printer.k_2;

import java.util.concurrent.atomic.AtomicBoolean;

import app.log.Logger;

public class CheckPrinter implements BaseCheckPrinter {
    private static final String TAG = CheckPrinter.class.getName();
    private static final int MAX_LINES = 128;
    private k_2 sunmiPrinterService;
    /**
     * False while a print is pending; each of the four callback methods sets it true, whether the
     * outcome is success or error.
     */
    private  AtomicBoolean printingFinished = new AtomicBoolean(false);

    public CheckPrinter(k_2 sunmiPrinterService) {
        this.sunmiPrinterService = sunmiPrinterService;
    }

    @Override
    public void open() {

    }

    @Override
    public void close() {

    }

    @Override
    public boolean isPaperMissing() {

        try {
            this.sunmiPrinterService.Ak();
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, "Error isPaperMissing: " + android.util.Log.getStackTraceString(e));
        }

        // Returns false on every path; a RemoteException from Ak is only logged.
        return false;
    }

    @Override
    public void print(Context context, String text) throws PrintException {
        printingFinished.set(false);

        try {
            this.sunmiPrinterService.C7(true);
            // innerResultCallbcak is declared below, but as a field initializer it is assigned
            // during construction, so it is non-null here.
            this.sunmiPrinterService.B8(
                    text,"", 23, this.innerResultCallbcak
            );
            this.sunmiPrinterService.Of(true, this.innerResultCallbcak);
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, "Error print: " + android.util.Log.getStackTraceString(e));
            // The same error code is thrown whichever of the three calls fails, and calls already
            // made are not undone.
            throw new PrintException(PrinterErrors.ERROR_PRINTER_IS_BROKEN);
        }
    }

    //region print result callbacks

    private final i_2 innerResultCallbcak = new i_2(0) {

        @Override
        public void onReturnString(String result) {
            Logger.getInstance().debug(TAG, "result:" + result);
            printingFinished.set(true);
        }

        @Override
        public void onRaiseException(int code, String msg) {
            Logger.getInstance().error(TAG, "code:" + code + ",msg:" + msg);
            printingFinished.set(true);
        }

        @Override
        public void onPrintResult(int code, String msg) {
            Logger.getInstance().debug(TAG, "code:" + code + ",msg:" + msg);
            printingFinished.set(true);
        }

        @Override
        public void onRunResult(boolean isSuccess) {
            Logger.getInstance().debug(TAG, "isSuccess:" + isSuccess);
            printingFinished.set(true);
        }

    };

    //endregion

    public enum State {
        NORMAL,
        BOLD,
        IMAGE
    }
}
