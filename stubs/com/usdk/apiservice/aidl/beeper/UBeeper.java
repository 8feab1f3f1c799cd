// Stand-in for the USDK (com.usdk.apiservice) beeper: keeps the length of every beep it was asked for.
package com.usdk.apiservice.aidl.beeper;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class UBeeper {
    public final List<Integer> beeps = new ArrayList<>();

    public synchronized void startBeep(int milliseconds) throws RemoteException {
        beeps.add(milliseconds);
    }
}
