/*
 * Coded crypto device exception with the message key CD_MSG_ERROR_ plus the constant name;
 * TempKeyOperationHandler throws it.
 */
package com.torrovik.cardterminal.hal.exception.cryptodevice;

import app.error.CodedException;

public class CryptoDeviceException extends CodedException {

    public CryptoDeviceException(final CryptoDeviceErrors errorCode) {
        super(errorCode, "CD_MSG_ERROR_" + errorCode.name());
    }

}
