/*
 * Builds the DX8000 crypto device. It hands the base class the shared key manager, an online PIN
 * entry handler that uses that same manager, and a DUKPT operator, and then opens the pin pad.
 */
package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import android.content.Context;
import android.os.RemoteException;

import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.usdk.apiservice.aidl.pinpad.UPinpad;
import com.usdk.apiservice.limited.pinpad.PinpadLimited;

import app.error.Lifecycle;

public class CryptoDevice extends AbstractCryptoDevice {

    public CryptoDevice(UPinpad pinPad, PinpadLimited pinPadLimited, Lifecycle preferences, Context context) throws CryptoDeviceException {
        super(
                KeyManager.getInstance(pinPad, pinPadLimited),
                new OnlinePinEntryHandler(pinPad, KeyManager.getInstance(pinPad, pinPadLimited)),
                new DUKPTOperator(pinPad, pinPadLimited, preferences, context)
        );

        // Java requires super to run first, so the parts are built before the pad is opened. A
        // false return from open and a RemoteException both end in CANT_OPEN_PIN_PAD.
        try {
            if (!pinPad.open()) {
                throw new CryptoDeviceException(CryptoDeviceErrors.CANT_OPEN_PIN_PAD);
            }
        } catch (RemoteException e) {
            throw new CryptoDeviceException(CryptoDeviceErrors.CANT_OPEN_PIN_PAD);
        }
    }

}
