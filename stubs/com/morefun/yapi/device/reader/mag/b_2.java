// Stand-in for the MoreFun YSDK magnetic stripe reader (com.morefun.yapi.device.reader.mag, obfuscated b_2): a run
// swipes a card (its tracks) and a running search gets them.
package com.morefun.yapi.device.reader.mag;

import android.os.Bundle;
import android.os.RemoteException;

public class b_2 {
    private d_2 searchListener;
    private boolean enabled;

    /** Switches the reader on or off. */
    public synchronized void yg(boolean enable) throws RemoteException {
        enabled = enable;
    }

    /** Waits for a swipe. */
    public synchronized void Ga(d_2 listener, int timeoutSeconds, Bundle options) throws RemoteException {
        searchListener = listener;
    }

    /** Stops waiting. */
    public synchronized void c() throws RemoteException {
        searchListener = null;
    }

    public synchronized boolean isSearching() {
        return searchListener != null;
    }

    /** The run swipes a card; false when no search was running (or the reader is off). */
    public boolean swipe(String track1, String track2, String track3) throws RemoteException {
        d_2 listener;
        synchronized (this) {
            listener = enabled ? searchListener : null;
            searchListener = null;
        }
        if (listener == null) {
            return false;
        }
        listener.onSearchResult(0, new a_2(track1, track2, track3));
        return true;
    }
}
