// Stand-in for the Topwise (com.topwise.cloudpos) contact chip card reader: holds the card the run inserted.
package com.topwise.cloudpos.aidl.iccard;

import android.os.RemoteException;

import com.topwise.cloudpos.aidl.TopwiseDevice;

public class AidlICCard {
    private boolean open;
    private byte[] atr;
    private TopwiseDevice.Card card;
    private boolean powered;

    public synchronized void insert(byte[] atr, TopwiseDevice.Card card) {
        this.atr = atr;
        this.card = card;
        this.powered = false;
    }

    public synchronized boolean open() throws RemoteException {
        open = true;
        return true;
    }

    public synchronized void close() throws RemoteException {
        open = false;
        powered = false;
    }

    public synchronized boolean isExist() throws RemoteException {
        return open && card != null;
    }

    public synchronized byte[] reset(int mode) throws RemoteException {
        if (!open || card == null) {
            return null;
        }
        powered = true;
        return atr;
    }

    public synchronized byte[] apduComm(byte[] apdu) throws RemoteException {
        if (!open || card == null || !powered) {
            return null;
        }
        return card.transmit(apdu);
    }
}
