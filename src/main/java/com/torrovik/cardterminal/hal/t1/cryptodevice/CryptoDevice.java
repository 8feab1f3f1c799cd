/*
 * Assembles the T1 crypto device from one pinpad. It combines the shared KeyManager, a new
 * OnlinePinEntryHandler built on that same KeyManager, and the DUKPTOperator singleton, which also
 * keeps the preferences and context.
 */
package com.torrovik.cardterminal.hal.t1.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;

import app.error.Lifecycle;

public class CryptoDevice extends AbstractCryptoDevice {
    public CryptoDevice(AidlPinpad pinPad,
                        Lifecycle preferences,
                        Context context) {
        super(
                KeyManager.getInstance(pinPad),
                new OnlinePinEntryHandler(pinPad, KeyManager.getInstance(pinPad)),
                DUKPTOperator.getInstance(pinPad, preferences, context)
        );
    }
}
