// Stand-in for the Topwise (com.topwise.cloudpos) magnetic stripe reader: reports the card the run swiped.
package com.topwise.cloudpos.aidl.magcard;

import android.os.RemoteException;

public class AidlMagCard {
    private boolean open;
    private TrackData swiped;
    private MagCardListener listener;

    public synchronized void swipe(String track1, String track2, String track3) {
        swiped = new TrackData(track1 == null ? "" : track1, track2 == null ? "" : track2, track3 == null ? "" : track3);
        deliver();
    }

    private void deliver() {
        if (listener != null && swiped != null) {
            MagCardListener l = listener;
            TrackData t = swiped;
            listener = null;
            swiped = null;
            try {
                l.onSuccess(t);
            } catch (RemoteException ignored) {
            }
        }
    }

    public synchronized boolean open() throws RemoteException {
        open = true;
        return true;
    }

    public synchronized void searchCard(int timeout, MagCardListener listener) throws RemoteException {
        if (!open) {
            listener.onError(-1);
            return;
        }
        this.listener = listener;
        deliver();
    }

    public synchronized void stopSearch() throws RemoteException {
        MagCardListener l = listener;
        listener = null;
        if (l != null) {
            l.onCanceled();
        }
    }
}
