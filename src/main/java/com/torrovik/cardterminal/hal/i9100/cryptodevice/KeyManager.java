/*
 * Builds this pin-pad platform's key manager by handing AbstractKeyManager one handler per key
 * role. It also defines the slot numbers that the handlers and EncryptionUtils pass to the pin
 * pad. The manager is created once, and creating it obtains each handler through its getInstance
 * with the same pin pad.
 */
package com.torrovik.cardterminal.hal.i9100.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractKeyManager;
import com.selderix.sdk.pinpad.PinPadProviderImpl;

import app.log.Logger;

public class KeyManager extends AbstractKeyManager {

    private static final String TAG = "KeyManager";

    /**
     * These numbers serve both as pin-pad key indexes and as the key types calcKCV switches on.
     * They must stay distinct, because duplicate case labels in that switch would not compile.
     */
    static final int KLK_KEY = 1;
    static final int MMAC_KEY = 2;
    static final int MPIN_KEY = 3;
    static final int SMAC_KEY = 4;
    static final int LOG_KEY = 5;
    static final int DK_KEY = 6;
    static final int SPIN_KEY = 7;
    static final int TEMP_KEY = 8;
    static final int SYM_KEY = 9;

    private static volatile KeyManager ourInstance;
    private static final Object instanceLock = new Object();

    public static KeyManager getInstance(PinPadProviderImpl pinPad) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new KeyManager(pinPad);
                }
            }
        }
        return ourInstance;
    }

    private KeyManager(PinPadProviderImpl pinPad) {

        // The arguments are positional, so their order decides which role each handler fills in
        // AbstractKeyManager. The DK, SMAC and symmetric handlers each appear twice, and two roles
        // get null.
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
                DKKeyOperationHandler.getInstance(pinPad),
                SMACKeyOperationHandler.getInstance(pinPad)
        );
    }

    @Override
    public boolean format() {
        Logger.getInstance().error(TAG, "format is not implemented");
        return true;
    }
}
