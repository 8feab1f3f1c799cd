// Stand-in for the Sunmi printer service (obfuscated name of the printer service interface): a transaction
// buffer (C7 enter, Of leave and print), text with a font (B8), printer state (Ak: 1 ready, 4 out of paper).
// Keeps what each committed buffer printed.
package com.sunmi.peripheral.printer;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class k_2 {
    public int state = 1;
    public final List<String> printed = new ArrayList<>();
    private StringBuilder buffer;

    public synchronized int Ak() throws RemoteException {
        return state;
    }

    public synchronized void C7(boolean clean) throws RemoteException {
        if (buffer == null || clean) {
            buffer = new StringBuilder();
        }
    }

    public synchronized void B8(String text, String typeface, float fontSize, i_2 callback) throws RemoteException {
        if (buffer == null) {
            buffer = new StringBuilder();
        }
        buffer.append(text);
    }

    public void Of(boolean commit, i_2 callback) throws RemoteException {
        String job;
        synchronized (this) {
            job = buffer == null ? "" : buffer.toString();
            buffer = null;
        }
        if (!commit) {
            callback.onRunResult(true);
            return;
        }
        if (state != 1) {
            callback.onPrintResult(state, "printer state " + state);
            return;
        }
        synchronized (this) {
            printed.add(job);
        }
        callback.onPrintResult(0, "Transaction print successful!");
    }
}
