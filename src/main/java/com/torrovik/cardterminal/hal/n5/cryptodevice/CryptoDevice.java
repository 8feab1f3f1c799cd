package com.torrovik.cardterminal.hal.n5.cryptodevice;

import android.content.Context;

import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;

import app.error.Lifecycle;

import pinpad.PinpadDevice;

/**
 * CryptoDevice implementation.
 */
public class CryptoDevice extends AbstractCryptoDevice {

    /**
     * Constructor.
     *
     * @param pinPad  PinPad Interfaz instance.
     * @param pref    Preferences Interface Instance.
     * @param context Context instance.
     */
    public CryptoDevice(final PinpadDevice pinPad, Lifecycle pref, Context context) {

        // Both getInstance calls return the same singletons. The PIN entry handler and the base
        // class therefore share one key manager and one DUKPT operator. Once those exist, the
        // arguments passed here are ignored.
        super(KeyManager.getInstance(pinPad),
                new OnlinePinEntryHandler(pinPad, KeyManager.getInstance(pinPad), DUKPTOperator.getInstance(pinPad, pref, context)),
                DUKPTOperator.getInstance(pinPad, pref, context));
    }
}
