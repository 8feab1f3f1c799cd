// Stand-in for the Topwise (com.topwise.cloudpos) contactless reader: holds the card the run tapped.
package com.topwise.cloudpos.aidl.rfcard;

import android.os.RemoteException;

import com.topwise.cloudpos.aidl.TopwiseDevice;

public class AidlRFCard {
    private boolean open;
    private byte[] uid;
    private TopwiseDevice.Card card;
    private boolean active;

    public synchronized void tap(byte[] uid, TopwiseDevice.Card card) {
        this.uid = uid;
        this.card = card;
        this.active = false;
    }

    public synchronized boolean open() throws RemoteException {
        open = true;
        return true;
    }

    public synchronized void close() throws RemoteException {
        open = false;
        active = false;
    }

    public synchronized boolean isExist() throws RemoteException {
        return open && card != null;
    }

    /** 0: type A CPU card. */
    public synchronized int getCardType() throws RemoteException {
        return card == null ? -1 : 0;
    }

    public synchronized byte[] reset(int cardType) throws RemoteException {
        if (!open || card == null) {
            return null;
        }
        active = true;
        return uid;
    }

    public synchronized byte[] apduComm(byte[] apdu) throws RemoteException {
        if (!open || card == null || !active) {
            return null;
        }
        return card.transmit(apdu);
    }
}
