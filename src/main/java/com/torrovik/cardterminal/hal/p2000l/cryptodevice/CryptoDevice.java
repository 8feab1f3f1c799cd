/*
 * Builds the crypto device from one pinpad binding. The repeated getInstance calls return one
 * KeyManager and one DUKPTOperator, so the base and the online PIN entry handler share them.
 */
package com.torrovik.cardterminal.hal.p2000l.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;
import com.tormerix.services.PinpadBinder;

import app.error.Lifecycle;

public class CryptoDevice extends AbstractCryptoDevice {

    public CryptoDevice(PinpadBinder pinPad, Lifecycle preferences, Context context) {
        super(KeyManager.getInstance(pinPad), new OnlinePinEntryHandler(pinPad, KeyManager.getInstance(pinPad), DUKPTOperator.getInstance(pinPad, preferences, context)), DUKPTOperator.getInstance(pinPad, preferences, context));
    }
}
