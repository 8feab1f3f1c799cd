package com.pos.sdk.printer;

import android.os.Bundle;
import android.os.RemoteException;

import printing.PrintImage;
import printing.PrintLine;
import printing.PrintListener;

/**
 * Client of the printer service. A failed remote call is logged; getStatus then answers -1.
 */
public class PrinterClient {
    public final IPrinter printer;

    public PrinterClient(IPrinter printer) {
        this.printer = printer;
    }

    public int getStatus() {
        try {
            return printer.getStatus();
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Drops the lines and images queued so far.
     */
    public void reset() {
        try {
            printer.reset();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setConfig(Bundle config) {
        try {
            printer.setConfig(config);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void addLine(PrintLine line) {
        try {
            printer.addLine(line);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void addImage(PrintImage image) {
        try {
            printer.addImage(image);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void startPrint(Bundle params, PrintListener listener) {
        try {
            printer.startPrint(params, listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
