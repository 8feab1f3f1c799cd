package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.AbstractCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.BaseTap2PhoneCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler;

/**
 * The phone's software crypto device: keys in Android Keystore-wrapped preferences, PIN entered on
 * the screen. There is no DUKPT here, so the default operator stands in.
 */
public abstract class AbstractAndroidCryptoDevice extends AbstractCryptoDevice implements BaseTap2PhoneCryptoDevice {

    protected AbstractAndroidCryptoDevice(BaseKeyManager keyManager, BaseOnlinePinEntryHandler onlinePinEntryHandler) {
        super(keyManager, onlinePinEntryHandler, null);
    }
}
