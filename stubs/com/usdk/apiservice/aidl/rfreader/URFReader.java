// Stand-in for the USDK (com.usdk.apiservice) contactless reader: holds the card the run tapped.
package com.usdk.apiservice.aidl.rfreader;

import android.os.RemoteException;

import com.usdk.apiservice.aidl.UDeviceService;
import com.usdk.apiservice.aidl.data.ApduResponse;
import com.usdk.apiservice.aidl.data.BytesValue;

public class URFReader {
    private byte[] uid;
    private UDeviceService.Card card;
    private boolean active;
    private OnPassListener listener;

    public synchronized void tap(byte[] uid, UDeviceService.Card card) {
        this.uid = uid;
        this.card = card;
        this.active = false;
        if (card != null && listener != null) {
            OnPassListener l = listener;
            listener = null;
            try {
                l.onCardPass(0);
            } catch (RemoteException ignored) {
            }
        }
    }

    public synchronized void searchCard(OnPassListener listener) throws RemoteException {
        if (card != null) {
            listener.onCardPass(0);
        } else {
            this.listener = listener;
        }
    }

    public synchronized void stopSearch() throws RemoteException {
        listener = null;
    }

    public synchronized boolean isExist() throws RemoteException {
        return card != null;
    }

    public synchronized int activate(int driver, BytesValue response) throws RemoteException {
        if (card == null) {
            return 165;
        }
        response.setData(uid);
        active = true;
        return 0;
    }

    public synchronized void deactivate() throws RemoteException {
        active = false;
    }

    public synchronized ApduResponse exchangeApdu(byte[] apdu) throws RemoteException {
        if (card == null) {
            return new ApduResponse(165, null, (byte) 0, (byte) 0);
        }
        if (!active) {
            return new ApduResponse(179, null, (byte) 0, (byte) 0);
        }
        return ApduResponse.of(card.transmit(apdu));
    }
}
