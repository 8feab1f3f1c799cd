// Stand-in for the USDK (com.usdk.apiservice) magnetic stripe reader: reports the card the run swiped.
package com.usdk.apiservice.aidl.magreader;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.HashSet;
import java.util.Set;

public class UMagReader {
    private final Set<Integer> tracks = new HashSet<>();
    private String[] swiped;
    private OnSwipeListener listener;

    public synchronized void swipe(String track1, String track2, String track3) {
        swiped = new String[]{track1, track2, track3};
        deliver();
    }

    private void deliver() {
        if (listener == null || swiped == null) {
            return;
        }
        OnSwipeListener l = listener;
        listener = null;
        String[] t = swiped;
        swiped = null;
        Bundle result = new Bundle();
        result.putString("TRACK1", tracks.contains(1) && t[0] != null ? t[0] : "");
        result.putString("TRACK2", tracks.contains(2) && t[1] != null ? t[1] : "");
        result.putString("TRACK3", tracks.contains(4) && t[2] != null ? t[2] : "");
        try {
            l.onSuccess(result);
        } catch (RemoteException ignored) {
        }
    }

    public synchronized void enableTrack(int track) throws RemoteException {
        tracks.add(track);
    }

    public synchronized void disableTrack(int track) throws RemoteException {
        tracks.remove(track);
    }

    public void setTrackType(int type) throws RemoteException {
    }

    public void retainControlChar(boolean retain) throws RemoteException {
    }

    public void setTrackStatesChecked(boolean checked) throws RemoteException {
    }

    public synchronized void searchCard(int timeout, OnSwipeListener listener) throws RemoteException {
        this.listener = listener;
        deliver();
    }

    public synchronized void stopSearch() throws RemoteException {
        listener = null;
    }
}
