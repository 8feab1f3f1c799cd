/*
 * Supplies the key slot and area indexes that the handlers pass to the pinpad, and builds the key
 * manager by handing every key handler to the shared base. Creating the single instance calls each
 * handler's getInstance with the same pinpad. The shown handlers keep whichever pinpad first
 * reached their own getInstance. format forwards to the pinpad and reports any failure as false.
 */
package com.torrovik.cardterminal.hal.p2000l.cryptodevice;

import android.util.Log;

import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractKeyManager;
import com.tormerix.services.PinpadBinder;

import app.log.Logger;

public class KeyManager extends AbstractKeyManager {

    private final static String TAG = KeyManager.class.getSimpleName();

    /**
     * Slot indexes passed as key-type arguments. KLK_KEY and DUKPT_GROUP share the value 1 but go
     * to different pinpad calls.
     */
    static final int KLK_KEY = 1;
    static final int MMAC_KEY = 2;
    static final int MPIN_KEY = 3;
    static final int SMAC_KEY = 4;
    static final int LOG_KEY = 5;
    static final int DUKPT_GROUP = 1;

    /**
     * Area indexes passed as area arguments to the pinpad calls.
     */
    static final int MAIN_AREA = 2;
    static final int TEMP_AREA = 3;
    static final int LOG_AREA = 4;

    static final int ISO_9564_FORMAT_0_KSN_A = 0;
    static final int ISO_9564_FORMAT_1_KSN_A = 1;
    static final int ISO_9564_FORMAT_2_KSN_A = 2;
    static final int ISO_HK_EPS_KSN_A = 3;
    static final int ISO_9564_FORMAT_0_KSN_S = 32;
    static final int ISO_9564_FORMAT_1_KSN_S = 33;
    static final int ISO_9564_FORMAT_2_KSN_S = 34;
    static final int ISO_HK_EPS_KSN_S = 35;


    private static volatile KeyManager ourInstance;
    private final static Object instanceLock = new Object();

    private final PinpadBinder pinPad;

    private KeyManager(PinpadBinder pinPad) {
        // Arguments bind by position, so reordering them changes which handler the base receives
        // for each parameter. MMACKeyOperationHandler.getInstance returns one shared object, so
        // its three slots hold the same handler.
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
                LogKeyOperationHandler.getInstance(pinPad),
                MMACKeyOperationHandler.getInstance(pinPad),
                MMACKeyOperationHandler.getInstance(pinPad)
        );

        this.pinPad = pinPad;

    }

    public static KeyManager getInstance(PinpadBinder pinPad) {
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
        // A missing pinpad, or any exception from format, yields false, so callers never get an
        // exception here.
        if (pinPad == null)
            return false;
        try {
            return pinPad.format();
        } catch (Exception ex) {
            Logger.getInstance().error(TAG, "Failed format pinpad. " + Log.getStackTraceString(ex));
            return false;
        }
    }
}
