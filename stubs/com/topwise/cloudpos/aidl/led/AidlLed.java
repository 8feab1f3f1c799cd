// Stand-in for the Topwise (com.topwise.cloudpos) LED: keeps which lights are on.
package com.topwise.cloudpos.aidl.led;

import android.os.RemoteException;

import java.util.Set;
import java.util.TreeSet;

public class AidlLed {
    public final Set<Integer> lit = new TreeSet<>();

    public synchronized void setLed(int light, boolean on) throws RemoteException {
        if (on) {
            lit.add(light);
        } else {
            lit.remove(light);
        }
    }
}
