/*
 * Binds the PIN pad's numbered key slots to handler objects and passes those handlers to
 * AbstractKeyManager, as one shared instance. The slot constants are how each handler in this
 * package addresses the device. format delegates straight to the device.
 */
package com.torrovik.cardterminal.hal.n5.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractKeyManager;

import pinpad.PinpadDevice;

/**
 * KeyManager class implementation.
 */
public class KeyManager extends AbstractKeyManager {
    /**
     * Slot numbers on the PinpadDevice, from 0 to 6. The handlers in this package read them, so
     * changing one moves that key to a different slot on the device.
     */
    static final int KLK_KEY_IDX = 0;
    static final int MPIN_KEY_IDX = 1;
    static final int MMAC_KEY_IDX = 2;
    static final int SYMMETRIC_KEY_IDX = 3;
    static final int TEMP_KEY_IDX = 4;
    static final int LOG_KEY_IDX = 5;
    static final int DUKPT_KEY_IDX = 6;

    private static final String TAG = KeyManager.class.getSimpleName();
    private final PinpadDevice pinPad;
    private static volatile KeyManager ourInstance;
    private static final Object instanceLock = new Object();

    /**
     * Constructor.
     *
     * @param pinPad PinPad Interfaz instance.
     */
    private KeyManager(PinpadDevice pinPad) {
        // Arguments are positional and must follow the AbstractKeyManager constructor's parameter
        // order. The MMAC handler fills three positions, the symmetric handler two, and one
        // position is null. Each handler class shown here is a singleton, so its repeated entries
        // are the same object.
        super(
                TempKeyOperationHandler.getInstance(pinPad),
                KLKKeyOperationHandler.getInstance(pinPad),
                MMACKeyOperationHandler.getInstance(pinPad),
                MPINKeyOperationHandler.getInstance(pinPad),
                SMACKeyOperationHandler.getInstance(pinPad),
                DKKeyOperationHandler.getInstance(pinPad),
                SPINKeyOperationHandler.getInstance(pinPad),
                SymmetricKeyOperationHandler.getInstance(pinPad),
                LogKeyOperationHandler.getInstance(pinPad),
                SymmetricKeyOperationHandler.getInstance(pinPad),
                null,
                MMACKeyOperationHandler.getInstance(pinPad),
                MMACKeyOperationHandler.getInstance(pinPad)

        );
        this.pinPad = pinPad;
    }

    /**
     * Gets KeyManager instance.
     *
     * @param pinPad PinPad Interfaz instance.
     * @return KeyManager instance.
     */
    public static KeyManager getInstance(final PinpadDevice pinPad) {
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
        // A null device makes format report failure instead of throwing.
        if (pinPad == null) {
            return false;
        } else {
            return pinPad.format();
        }
    }
}
