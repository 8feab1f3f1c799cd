package com.torrovik.cardterminal.hal.i9100.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;
import com.selderix.sdk.pinpad.PinPadProviderImpl;

/**
 * CryptoDevice implementation on the device pin pad (no DUKPT operator on this port).
 */
public class CryptoDevice extends AbstractCryptoDevice {

    public CryptoDevice() {
        super(KeyManager.getInstance(PinPadProviderImpl.getInstance()),
                new OnlinePinEntryHandler(PinPadProviderImpl.getInstance(),
                        KeyManager.getInstance(PinPadProviderImpl.getInstance()), new PinPadViewConfigurator()),
                null);
    }
}
