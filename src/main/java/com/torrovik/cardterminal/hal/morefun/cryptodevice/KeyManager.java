/*
 * Singleton key manager for one pin pad: it wires the per-key-type operation handler singletons
 * into AbstractKeyManager and formats the pin pad on request. The key index constants are
 * package-private so that handlers in this package, such as KLKKeyOperationHandler, address the
 * same pin pad index.
 */
package com.torrovik.cardterminal.hal.morefun.cryptodevice;

import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractKeyManager;
import com.morefun.yapi.device.pinpad.m_2;

import app.log.Logger;

public class KeyManager extends AbstractKeyManager {
    private static volatile KeyManager ourInstance;
    private final m_2 pinPad;
    private static final Object instanceLock = new Object();
    private static final String TAG = KeyManager.class.getSimpleName();
    static final int KLK_KEY = 1;
    static final int MMAC_KEY = 3;
    static final int MPIN_KEY = 2;
    static final int SYMMETRIC_KEY = 4;
    static final int TEMP_KEY = 5;

    private KeyManager(m_2 pinPad) {
        // AbstractKeyManager's constructor fixes the argument order. Two positions get null, the
        // symmetric handler is passed twice and the MMAC handler three times, so those roles share
        // one instance.
        super(TempKeyOperationHandler.getInstance(pinPad),
                KLKKeyOperationHandler.getInstance(pinPad),
                MMACKeyOperationHandler.getInstance(pinPad),
                MPINKeyOperationHandler.getInstance(pinPad),
                SMACKeyOperationHandler.getInstance(pinPad),
                DKKeyOperationHandler.getInstance(pinPad),
                SPINKeyOperationHandler.getInstance(pinPad),
                SymmetricKeyOperationHandler.getInstance(pinPad),
                null,
                SymmetricKeyOperationHandler.getInstance(pinPad),
                null,
                MMACKeyOperationHandler.getInstance(pinPad),
                MMACKeyOperationHandler.getInstance(pinPad));

        this.pinPad = pinPad;
    }

    /**
     * Keeps the pin pad of the first call; later calls return the same manager whatever pinPad
     * they pass.
     */
    public static KeyManager getInstance(m_2 pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new KeyManager(pinPad);
                }
            }
        }
        return ourInstance;
    }


    @Override
    public boolean format() {
        // Returns false when there is no pin pad and also when the remote call fails, so false
        // covers both cases.
        if (pinPad == null) {
            return false;
        }
        try {
            return pinPad.format();
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
        }
        return false;
    }

}
