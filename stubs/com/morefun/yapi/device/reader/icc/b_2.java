// Stand-in for the MoreFun YSDK chip / contactless card reader (com.morefun.yapi.device.reader.icc, obfuscated b_2):
// it holds the card that a run presents (insert / tap: its ATR and how it answers APDUs) and reports it to a running
// search; APDUs reach the card through app.cpucard.CpuCardHandler.
package com.morefun.yapi.device.reader.icc;

import android.os.Bundle;
import android.os.RemoteException;

public class b_2 {
    /** A CPU card: response data followed by SW1 SW2 for each command APDU. */
    public interface Card {
        byte[] transmit(byte[] apdu);
    }

    public final int slot;
    /** The card in the reader is powered (set by app.cpucard.CpuCardHandler; a new card comes unpowered). */
    public volatile boolean powered;
    private byte[] atr;
    private Card card;
    private e_2 searchListener;
    private String[] searchTypes;

    public b_2(int slot) {
        this.slot = slot;
    }

    /** The run presents a card (null removes it); a running search reports it. */
    public void present(byte[] atr, Card card) throws RemoteException {
        e_2 listener;
        synchronized (this) {
            this.atr = atr;
            this.card = card;
            this.powered = false;
            listener = card != null && wanted("CPUCARD") ? searchListener : null;
            if (listener != null) {
                searchListener = null;
            }
        }
        if (listener != null) {
            found(listener);
        }
    }

    /** Searches for a card of the given types; one already there is reported at once. */
    public void Jj(e_2 listener, int timeoutSeconds, String[] cardTypes) throws RemoteException {
        boolean now;
        synchronized (this) {
            searchTypes = cardTypes;
            now = card != null && wanted("CPUCARD");
            searchListener = now ? null : listener;
        }
        if (now) {
            found(listener);
        }
    }

    /** Stops the search. */
    public synchronized void c() throws RemoteException {
        searchListener = null;
    }

    /** True while a card is in the reader / field. */
    public synchronized boolean J8() throws RemoteException {
        return card != null;
    }

    public synchronized boolean isSearching() {
        return searchListener != null;
    }

    public synchronized byte[] atr() {
        return atr;
    }

    public synchronized Card card() {
        return card;
    }

    private boolean wanted(String type) {
        if (searchTypes == null) {
            return true;
        }
        for (String t : searchTypes) {
            if (type.equals(t)) {
                return true;
            }
        }
        return false;
    }

    private static void found(e_2 listener) throws RemoteException {
        Bundle info = new Bundle();
        info.putString("CardType", "CPUCARD");
        listener.onSearchResult(0, info);
    }
}
