// Stand-in for the USDK (com.usdk.apiservice) LED bar: keeps which of its lights are on.
package com.usdk.apiservice.aidl.led;

import android.os.RemoteException;

import java.util.Set;
import java.util.TreeSet;

public class ULed {
    public final Set<Integer> lit = new TreeSet<>();

    public synchronized void turnOn(int light) throws RemoteException {
        lit.add(light);
    }

    public synchronized void turnOff(int light) throws RemoteException {
        lit.remove(light);
    }
}
