/*
 * Binds the T1 pinpad's key slots to AbstractKeyManager. The index constants name the slots that
 * this package's handlers use. The constructor passes thirteen operation handlers to the base
 * class by position, each a shared singleton on the same pinpad.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractKeyManager;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;

import app.log.Logger;

public class KeyManager extends AbstractKeyManager {

    /**
     * These are pinpad slot indices 0 to 6. DKKeyOperationHandler and DUKPTOperator both use
     * DUKPT_KEY_IDX, so they write and read the same slot.
     */
    static final int KLK_KEY_IDX = 0;
    static final int MPIN_KEY_IDX = 1;
    static final int MMAC_KEY_IDX = 2;
    static final int SYMMETRIC_KEY_IDX = 3;
    static final int TEMP_KEY_IDX = 4;
    static final int LOG_KEY_IDX = 5;
    static final int DUKPT_KEY_IDX = 6;

    private static final String TAG = KeyManager.class.getSimpleName();

    private KeyManager(AidlPinpad pinpad){
        // The order matters because the base constructor takes handlers by position. The same
        // Symmetric and MMAC instances fill several positions, and two positions are null.
        super(TempKeyOperationHandler.getInstance(pinpad),
                KLKKeyOperationHandler.getInstance(pinpad),
                MMACKeyOperationHandler.getInstance(pinpad),
                MPINKeyOperationHandler.getInstance(pinpad),
                SMACKeyOperationHandler.getInstance(pinpad),
                DKKeyOperationHandler.getInstance(pinpad),
                SPINKeyOperationHandler.getInstance(pinpad),
                SymmetricKeyOperationHandler.getInstance(pinpad),
                null,
                SymmetricKeyOperationHandler.getInstance(pinpad),
                null,
                MMACKeyOperationHandler.getInstance(pinpad),
                MMACKeyOperationHandler.getInstance(pinpad));
    }

    private static volatile KeyManager ourInstance;
    private final static Object instanceLock = new Object();

    /**
     * The KeyManager is created once from the first pinpad given, so CryptoDevice's two calls
     * receive the same instance.
     */
    public static KeyManager getInstance(AidlPinpad pinpad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new KeyManager(pinpad);
                }
            }
        }
        return ourInstance;
    }

    @Override
    public boolean format(){
        Logger.getInstance().error(TAG,"format is not implemented");
        return true;
    }
}
