/*
 * Computes the SMAC message authentication code with 3DES, while storage and the rest of the SMAC
 * handling live in AbstractSMACKeyOperationHandler. getInstance lazily creates the instance
 * through the superclass's shared fields.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import java.util.Random;

import mac.TripleDesMac;

/**
 * This class provides SMAC operations: save SMAC key and calculate MAC from SMAC key using 3DES algorithm
 */
public class SMACKeyOperationHandler3DES extends AbstractSMACKeyOperationHandler {

    /**
     * Public, so direct construction creates an instance outside getInstance.
     */
    public SMACKeyOperationHandler3DES(final Context context, final Random random, final AndroidCypher androidCypher) {
        super(context, random, androidCypher);
    }

    /**
     * Double-checked locking on the superclass's ourInstance and instanceLock. Once the instance
     * exists, later arguments are ignored and the stored instance is cast to this class.
     */
    public static SMACKeyOperationHandler3DES getInstance(final Context context, final Random random, final AndroidCypher androidCypher) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new SMACKeyOperationHandler3DES(context, random, androidCypher);
                }
            }
        }
        return (SMACKeyOperationHandler3DES) ourInstance;
    }

    @Override
    public byte[] calculateMAC(final byte[] message, final byte[] key) throws CryptoDeviceException {
        // Delegates to TripleDesMac.calculate with the message and key unchanged.
        return TripleDesMac.calculate(message, key);
    }
}
