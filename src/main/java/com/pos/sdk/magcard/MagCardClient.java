/*
 * Wraps a non-null MagCardApi so callers can start and cancel swipes without handling
 * RemoteException; a failed remote call only prints its stack trace and returns normally.
 */
package com.pos.sdk.magcard;

import android.os.RemoteException;

import java.util.Objects;

public class MagCardClient {
    public final MagCardApi api;

    public MagCardClient(MagCardApi api) {
        this.api = Objects.requireNonNull(api);
    }

    public void cancelSwipe() {
        try {
            api.cancelSwipeCard();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void startSwipe(int timeoutInSecond, boolean ctrl, MagCardListener2 listener) {
        try {
            api.startSwipeCard(timeoutInSecond, ctrl, listener);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
