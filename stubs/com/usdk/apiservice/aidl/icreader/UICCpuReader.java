// Stand-in for the USDK (com.usdk.apiservice) contact chip card reader: holds the card the run inserted.
package com.usdk.apiservice.aidl.icreader;

import android.os.RemoteException;

import com.usdk.apiservice.aidl.UDeviceService;
import com.usdk.apiservice.aidl.data.ApduResponse;
import com.usdk.apiservice.aidl.data.BytesValue;
import com.usdk.apiservice.aidl.data.IntValue;

public class UICCpuReader {
    private byte[] atr;
    private UDeviceService.Card card;
    private boolean powered;
    private OnInsertListener listener;

    public synchronized void insert(byte[] atr, UDeviceService.Card card) {
        this.atr = atr;
        this.card = card;
        this.powered = false;
        if (card != null && listener != null) {
            OnInsertListener l = listener;
            listener = null;
            try {
                l.onCardInsert();
            } catch (RemoteException ignored) {
            }
        }
    }

    public synchronized void searchCard(OnInsertListener listener) throws RemoteException {
        if (card != null) {
            listener.onCardInsert();
        } else {
            this.listener = listener;
        }
    }

    public synchronized void stopSearch() throws RemoteException {
        listener = null;
    }

    public synchronized boolean isCardIn() throws RemoteException {
        return card != null;
    }

    public synchronized int powerUp(BytesValue atr, IntValue ampere) throws RemoteException {
        if (card == null) {
            return 251;
        }
        atr.setData(this.atr);
        powered = true;
        return 0;
    }

    public synchronized int powerDown() throws RemoteException {
        powered = false;
        return 0;
    }

    public synchronized ApduResponse exchangeApdu(byte[] apdu) throws RemoteException {
        if (card == null) {
            return new ApduResponse(251, null, (byte) 0, (byte) 0);
        }
        if (!powered) {
            return new ApduResponse(227, null, (byte) 0, (byte) 0);
        }
        return ApduResponse.of(card.transmit(apdu));
    }
}
