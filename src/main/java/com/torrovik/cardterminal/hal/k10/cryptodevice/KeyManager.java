/*
 * Builds the K10 key manager as a single process-wide instance from the per-key operation
 * handlers, all bound to one pin pad client. It also holds the slot indexes those handlers read.
 * The position of each of the thirteen arguments handed to AbstractKeyManager decides which role a
 * handler fills. The same Symmetric and MMAC handler objects fill several positions, and two
 * positions are null.
 */
package com.torrovik.cardterminal.hal.k10.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractKeyManager;
import com.pos.sdk.pinpad.PinPadServiceClient;

import app.log.Logger;

/**
 * Class for managing the K10 keys used to encrypt and authenticate sensitive data.
 */
public class KeyManager extends AbstractKeyManager {

    private static final String TAG = KeyManager.class.getSimpleName();
    /**
     * Volatile so the unlocked check in getInstance never sees a half-built manager.
     */
    private static volatile KeyManager ourInstance;
    private static final Object instanceLock = new Object();
    /**
     * These are package-private so that handlers in this package can read them as KeyManager
     * constants. MMAC uses slot 2 and MPIN uses slot 1, and both are loaded through loadTekTmkKey.
     */
    static final int MMAC_KEY_IDX = 2; // pin pad index of the MMAC key
    static final int MPIN_KEY_IDX = 1; // pin pad index of the MPIN key
    static final int KLK_KEY_IDX = 0; // pin pad index of the KLK key
    static final int TEMP_KEY_IDX = 4;
    static final int SYMMETRIC_KEY_IDX = 3;
    private KeyManager(PinPadServiceClient pinPad) {
        // Every handler shown in this package returns its one cached instance from getInstance, so
        // repeated positions share one object. A handler built earlier with another client keeps
        // that client.
        super(
            TempKeyOperationHandler.getInstance(pinPad),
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
            MMACKeyOperationHandler.getInstance(pinPad)
        );
    }

    /**
     * Uses double-checked locking, and only the first pinPad is used. Building the manager also
     * builds any handler that does not exist yet.
     */
    public static KeyManager getInstance(PinPadServiceClient pinPad) {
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
        Logger.getInstance().error(TAG, "Method 'format' is not implemented");
        return true;
    }
}
