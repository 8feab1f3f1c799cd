package com.torrovik.cardterminal.hal.k10.cryptodevice;

import com.pos.sdk.pinpad.PinPadServiceClient;
import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;

/**
 * K10 crypto device: the pin pad service's key manager and PIN entry; DUKPT falls back to the default operator.
 */
public class CryptoDevice extends AbstractCryptoDevice {

    public CryptoDevice(PinPadServiceClient pinPad) {
        super(KeyManager.getInstance(pinPad),
                new OnlinePinEntryHandler(pinPad, KeyManager.getInstance(pinPad)),
                null);
    }
}
