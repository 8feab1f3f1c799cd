// Stand-in for the Topwise (com.topwise.cloudpos) buzzer: keeps each beep as "mode:milliseconds".
package com.topwise.cloudpos.aidl.buzzer;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class AidlBuzzer {
    public final List<String> beeps = new ArrayList<>();

    public synchronized void beep(int mode, int milliseconds) throws RemoteException {
        beeps.add(mode + ":" + milliseconds);
    }
}
