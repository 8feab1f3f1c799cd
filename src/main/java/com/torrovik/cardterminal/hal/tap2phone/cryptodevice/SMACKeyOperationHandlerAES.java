/*
 * Computes the SMAC message authentication code with AES, while storage and the rest of the SMAC
 * handling live in AbstractSMACKeyOperationHandler. getInstance lazily creates the instance
 * through the superclass's shared fields.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import java.util.Random;

import mac.AesMac;

/**
 * This class provides SMAC operations: save SMAC key and calculate MAC from SMAC key using AES algorithm
 */
public class SMACKeyOperationHandlerAES extends AbstractSMACKeyOperationHandler {

    /**
     * Public, so direct construction creates an instance outside getInstance.
     */
    public SMACKeyOperationHandlerAES(final Context context, final Random random, final AndroidCypher androidCypher) {
        super(context, random, androidCypher);
    }

    /**
     * Double-checked locking on the superclass's ourInstance and instanceLock. Once the instance
     * exists, later arguments are ignored and the stored instance is cast to this class.
     */
    public static SMACKeyOperationHandlerAES getInstance(final Context context, final Random random, final AndroidCypher androidCypher) {
        if (ourInstance == null) {
            synchronized (instanceLock) {
                if (ourInstance == null) {
                    ourInstance = new SMACKeyOperationHandlerAES(context, random, androidCypher);
                }
            }
        }
        return (SMACKeyOperationHandlerAES) ourInstance;
    }

    @Override
    public byte[] calculateMAC(byte[] message, byte[] key) throws CryptoDeviceException {
        // Delegates to AesMac.calculate with the message and key unchanged.
        return AesMac.calculate(message, key);
    }
}
