// Stand-in for the Topwise (com.topwise.cloudpos) magnetic card listener.
package com.topwise.cloudpos.aidl.magcard;

import android.os.RemoteException;

public interface MagCardListener {
    void onSuccess(TrackData trackData) throws RemoteException;

    void onError(int error) throws RemoteException;

    void onGetTrackFail() throws RemoteException;

    void onTimeout() throws RemoteException;

    void onCanceled() throws RemoteException;

    abstract class Stub implements MagCardListener {
    }
}
