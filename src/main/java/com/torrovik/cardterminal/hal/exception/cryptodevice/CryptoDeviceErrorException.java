/*
 * Coded crypto device exception whose message key is CD_MSG_ERROR_ plus the constant name, such as
 * CD_MSG_ERROR_NOT_CALC_MAC.
 */
package com.torrovik.cardterminal.hal.exception.cryptodevice;

import app.error.CodedException;

public class CryptoDeviceErrorException extends CodedException {

    public CryptoDeviceErrorException(final CryptoDeviceErrors errorCode) {
        super(errorCode, "CD_MSG_ERROR_" + errorCode.name());
    }

}
