// Stand-in for the Sunmi PayLib (P2) card reader (obfuscated name of ReadCardOptV2): checkCard (Dj), APDU
// exchange (j5), cancelCheckCard (l) and card power-off (M1), over the card the run presents.
package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.Bundle;
import android.os.RemoteException;

import deviceprovider.Constants;

public class b_2 {
    /** A chip card: how it answers an APDU (response data followed by SW1 SW2). */
    public interface Card {
        byte[] transmit(byte[] apdu);
    }

    private int wanted;
    private a_2 callback;
    private int cardType;
    private Card card;
    private String[] tracks;

    public synchronized void swipe(String track1, String track2, String track3) {
        tracks = new String[]{track1, track2, track3};
        cardType = Constants.CardType.MAGNETIC.value;
        deliver();
    }

    public synchronized void insert(Card card) {
        this.card = card;
        cardType = Constants.CardType.IC.value;
        deliver();
    }

    public synchronized void tap(Card card) {
        this.card = card;
        cardType = Constants.CardType.NFC.value;
        deliver();
    }

    private void deliver() {
        if (callback == null || cardType == 0 || (wanted & cardType) == 0) {
            return;
        }
        a_2 cb = callback;
        callback = null;
        Bundle info = new Bundle();
        info.putInt("cardType", cardType);
        try {
            if (cardType == Constants.CardType.MAGNETIC.value) {
                for (int i = 0; i < 3; i++) {
                    info.putString("TRACK" + (i + 1), tracks[i]);
                    info.putInt("track" + (i + 1) + "ErrorCode", tracks[i] == null ? -1 : 0);
                }
                tracks = null;
                cardType = 0;
                cb.findMagCard(info);
            } else if (cardType == Constants.CardType.IC.value) {
                cb.findICCardEx(info);
            } else {
                cb.findRFCardEx(info);
            }
        } catch (RemoteException ignored) {
        }
    }

    public synchronized void Dj(int cardTypes, a_2 callback, int timeoutSeconds) throws RemoteException {
        this.wanted = cardTypes;
        this.callback = callback;
        deliver();
    }

    public synchronized void l() throws RemoteException {
        callback = null;
    }

    public synchronized void M1(int cardTypes) {
        if ((cardTypes & cardType) != 0) {
            card = null;
            tracks = null;
            cardType = 0;
        }
    }

    /** Sends the APDU to the card of the type; returns the answer length, or a negative code. */
    public synchronized int j5(int type, byte[] apdu, byte[] out) throws RemoteException {
        if (card == null || type != cardType) {
            return -1;
        }
        byte[] answer = card.transmit(apdu);
        if (answer == null || answer.length > out.length) {
            return -2;
        }
        System.arraycopy(answer, 0, out, 0, answer.length);
        return answer.length;
    }
}
