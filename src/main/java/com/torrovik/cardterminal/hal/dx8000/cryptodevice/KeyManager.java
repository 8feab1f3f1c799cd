/*
 * Holds the pin pad slot numbers for each key role and builds, once per process, the key manager
 * the base class drives through one handler per role. The constructor passes the handler instances
 * to AbstractKeyManager in a fixed positional order. format erases each declared slot through the
 * limited pin pad interface.
 */
package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractKeyManager;
import com.usdk.apiservice.aidl.pinpad.UPinpad;
import com.usdk.apiservice.limited.pinpad.PinpadLimited;

import app.log.Logger;

public class KeyManager extends AbstractKeyManager {
    private static final String TAG = "KeyManager";
    private final PinpadLimited pinPadLimited;
    private static volatile KeyManager ourInstance = null;
    // Placeholder value; the real main key is supplied separately.
    static final byte[] MAIN_KEY = {
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };

    /**
     * format deletes each of the slots declared here from its own list. A new slot constant
     * therefore also needs an entry in that list.
     */
    static final int MMAC_KEY_IDX = 3;
    static final int MPIN_KEY_IDX = 2;
    static final int WORK_SYMMETRIC_KEY_IDX = 8;
    static final int MAIN_SYMMETRIC_KEY_IDX = 7;
    static final int SPIN_KEY_IDX = 5;
    static final int SMAC_KEY_IDX = 4;
    static final int DK_KEY_IDX = 6;
    static final int DUKPT_KEY_IDX = 11;
    static final int TEMP_KEY_IDX = 9;
    static final int FIRST_LEVEL_KEY_IDX = 0;
    static final int LOG_KEY_IDX = 10;
    static final int KLK_KEY_IDX = 1;

    private static final Object instanceLock = new Object();

    /**
     * Double-checked locking on the volatile field builds the manager only once, and later calls
     * ignore their arguments. CryptoDevice calls this twice in one constructor and gets the same
     * object both times.
     */
    public static KeyManager getInstance(final UPinpad pinPad, final PinpadLimited pinPadLimited) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new KeyManager(pinPad, pinPadLimited);
                }
            }
        }

        return ourInstance;
    }

    private KeyManager(final UPinpad pinPad, final PinpadLimited pinPadLimited) {
        // The arguments are positional for AbstractKeyManager, so reordering them changes which
        // handler serves which role. DKKeyOperationHandler.getInstance returns one shared object,
        // so both of its positions hold the same handler.
        super(TempKeyOperationHandler.getInstance(pinPad, pinPadLimited),
                KLKKeyOperationHandler.getInstance(pinPad, pinPadLimited),
                MMACKeyOperationHandler.getInstance(pinPad),
                MPINKeyOperationHandler.getInstance(pinPad),
                SMACKeyOperationHandler.getInstance(pinPad),
                DKKeyOperationHandler.getInstance(pinPad),
                SPINKeyOperationHandler.getInstance(pinPad),
                SymmetricKeyOperationHandler.getInstance(pinPad, pinPadLimited),
                LogKeyOperationHandler.getInstance(pinPad),
                SymmetricKeyOperationHandler.getInstance(pinPad, pinPadLimited),
                null,
                DKKeyOperationHandler.getInstance(pinPad),
                SMACKeyOperationHandler.getInstance(pinPad)
        );
        this.pinPadLimited = pinPadLimited;
    }

    @Override
    public boolean format() {
        if (this.pinPadLimited == null) {
            return false;
        }
        try {
            int[] keyIndexes = {
                    KeyManager.FIRST_LEVEL_KEY_IDX,
                    KeyManager.KLK_KEY_IDX,
                    KeyManager.MPIN_KEY_IDX,
                    KeyManager.MMAC_KEY_IDX,
                    KeyManager.SMAC_KEY_IDX,
                    KeyManager.SPIN_KEY_IDX,
                    KeyManager.DK_KEY_IDX,
                    KeyManager.MAIN_SYMMETRIC_KEY_IDX,
                    KeyManager.WORK_SYMMETRIC_KEY_IDX,
                    KeyManager.TEMP_KEY_IDX,
                    KeyManager.LOG_KEY_IDX,
                    KeyManager.DUKPT_KEY_IDX
            };
            for (int keyIndex : keyIndexes) {
                this.pinPadLimited.deleteKey(keyIndex);
            }
        } catch (final RemoteException e) {
            Logger.getInstance().error(TAG, "Failed format pinPad. " + Log.getStackTraceString(e));
            return false;
        }
        return true;
    }
}
