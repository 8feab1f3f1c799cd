package com.pos.sdk.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.Bundle;

import printing.PrintImage;
import printing.PrintLine;
import printing.PrintListener;

/**
 * Binder interface of the printer (descriptor com.pos.sdk.printer.IPrinter). The service runs in this process: asInterface hands back the local implementation.
 */
public interface IPrinter extends IInterface {

    int getStatus() throws RemoteException;

    void reset() throws RemoteException;

    void setConfig(Bundle config) throws RemoteException;

    void addLine(PrintLine line) throws RemoteException;

    void addImage(PrintImage image) throws RemoteException;

    void startPrint(Bundle params, PrintListener listener) throws RemoteException;

    abstract class PrinterStub extends Binder implements IPrinter {
        public static final String DESCRIPTOR = "com.pos.sdk.printer.IPrinter";

        public PrinterStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPrinter asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPrinter) {
                return (IPrinter) local;
            }
            throw new IllegalArgumentException("no local " + DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
