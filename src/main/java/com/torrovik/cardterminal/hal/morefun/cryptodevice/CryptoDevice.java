/*
 * Builds the crypto device from the key manager, online PIN entry handler and DUKPT operator
 * singletons of one pin pad, then calls the pin pad's ic with 0, logging a RemoteException instead
 * of throwing it.
 */
package com.torrovik.cardterminal.hal.morefun.cryptodevice;

import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;
import com.morefun.yapi.device.pinpad.m_2;

import app.log.Logger;

public class CryptoDevice extends AbstractCryptoDevice {
    private static final String TAG = CryptoDevice.class.getSimpleName();

    public CryptoDevice(m_2 pinPad, String TPKSupport) {
        // KeyManager.getInstance is called twice but returns the same singleton, so the PIN
        // handler shares the manager passed to super.
        super(KeyManager.getInstance(pinPad),
                OnlinePinEntryHandler.getInstance(pinPad, KeyManager.getInstance(pinPad), TPKSupport),
                DUKPTOperator.getInstance(pinPad));
        try {
            pinPad.ic(0);
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
        }
    }
}
