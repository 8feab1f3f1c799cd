package com.torrovik.cardterminal.hal.exception;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

/**
 * The key loading key (KLK) could not be stored in the pin pad.
 */
public class SaveKLKException extends CryptoDeviceException {

    public SaveKLKException() {
        super(CryptoDeviceErrors.NOT_LOADED_KCV_KLK_KEY);
    }
}
