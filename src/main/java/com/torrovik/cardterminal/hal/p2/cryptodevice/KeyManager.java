/*
 * Holds the security-module slot numbers and builds the single key manager by handing
 * AbstractKeyManager thirteen handler arguments. The DK, SMAC and symmetric handlers are each
 * passed twice, and one argument is null. Because the DK handler's getInstance returns a shared
 * object, both DK arguments are the same instance. The manager is created on the first getInstance
 * call, and later SecurityOpt arguments are ignored.
 */
package com.torrovik.cardterminal.hal.p2.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractKeyManager;

import app.security.SecurityOpt;

import app.log.Logger;

public class KeyManager extends AbstractKeyManager {
    private static final String TAG = KeyManager.class.getSimpleName();

    /**
     * Package-private slot numbers used by the handlers' save bundles and check-value queries. All
     * ten values are distinct.
     */
    static final int TEMP_KEY_IDX = 5;
    static final int KLK_KEY_IDX = 1;
    static final int MMAC_KEY_IDX = 3;
    static final int MPIN_KEY_IDX = 2;
    static final int SMAC_KEY_IDX = 11;
    static final int DK_KEY_IDX = 12;
    static final int DUKPT_KEY_IDX = 7;
    static final int SPIN_KEY_IDX = 10;
    static final int SYMMETRIC_KEY_IDX = 4;
    static final int LOG_KEY_IDX = 6;

    private static volatile KeyManager ourInstance;

    private static final Object instanceLock = new Object();

    private KeyManager(SecurityOpt securityOptV2) {
        super(TempKeyOperationHandler.getInstance(securityOptV2),
                KLKKeyOperationHandler.getInstance(securityOptV2),
                MMACKeyOperationHandler.getInstance(securityOptV2),
                MPINKeyOperationHandler.getInstance(securityOptV2),
                SMACKeyOperationHandler.getInstance(securityOptV2),
                DKKeyOperationHandler.getInstance(securityOptV2),
                SPINKeyOperationHandler.getInstance(securityOptV2),
                SymmetricKeyOperationHandler.getInstance(securityOptV2),
                LogKeyOperationHandler.getInstance(securityOptV2),
                SymmetricKeyOperationHandler.getInstance(securityOptV2),
                null,
                DKKeyOperationHandler.getInstance(securityOptV2),
                SMACKeyOperationHandler.getInstance(securityOptV2));
    }

    /**
     * Double-checked creation; the first caller's securityOptV2 is passed to every handler.
     */
    public static KeyManager getInstance(SecurityOpt securityOptV2) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new KeyManager(securityOptV2);
                }
            }
        }
        return ourInstance;
    }

    @Override
    public boolean format() {
        //not implemented
        Logger.getInstance().error(TAG, "format is not implemented");
        // Reports success without touching any stored key.
        return true;
    }
}
