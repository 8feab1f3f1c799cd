// Stand-in for the USDK (com.usdk.apiservice) limited PIN pad interface: plain-text key loading, key deletion,
// format and the switch to work mode, on the key slots of the stand-in UPinpad.
package com.usdk.apiservice.limited.pinpad;

import android.content.Context;
import android.os.RemoteException;

import com.usdk.apiservice.aidl.pinpad.KAPId;
import com.usdk.apiservice.aidl.pinpad.UPinpad;

public class PinpadLimited {
    public PinpadLimited(Context context, KAPId kapId, int keySystem, String deviceName) {
    }

    public boolean format() throws RemoteException {
        synchronized (UPinpad.class) {
            UPinpad.KEYS.clear();
        }
        return true;
    }

    public boolean loadPlainTextKey(int keyId, int keyType, byte[] key) throws RemoteException {
        synchronized (UPinpad.class) {
            if (key == null) {
                return UPinpad.KEYS.containsKey(keyId);
            }
            if (key.length != 8 && key.length != 16 && key.length != 24) {
                return false;
            }
            UPinpad.KEYS.put(keyId, key.clone());
            return true;
        }
    }

    public boolean deleteKey(int keyId) throws RemoteException {
        synchronized (UPinpad.class) {
            return UPinpad.KEYS.remove(keyId) != null;
        }
    }

    public boolean switchToWorkMode() throws RemoteException {
        return true;
    }
}
