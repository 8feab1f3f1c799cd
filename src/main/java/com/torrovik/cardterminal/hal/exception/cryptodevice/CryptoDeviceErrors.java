/*
 * Crypto device error codes tagged with MODULE_CRYPTO; code() turns each into one numeric string
 * that carries the module. Values run from 1 to 28, and no constant uses 24.
 */
package com.torrovik.cardterminal.hal.exception.cryptodevice;

import app.error.ErrorCode;
import app.error.ModuleCode;

public enum  CryptoDeviceErrors implements ErrorCode {
    NOT_LOADED_MMAC(1),
    NOT_LOADED_MPIN(2),
    NOT_LOADED_SMAC(3),
    NOT_LOADED_SPIN(4),
    NOT_LOADED_DK(5),
    NOT_LOADED_TIK(6),
    NOT_LOADED_TEMP_KEY(7),
    NOT_LOADED_SYMMETRIC_KEY(8),
    NOT_CALC_KCV_KLK(9),
    NOT_CALC_KCV_MASTER_KEY(10),
    NOT_CALC_KCV_SESSION_KEY(11),
    NOT_CALC_MAC(12),
    CANNOT_ENCRYPT_DATA(13),
    CANNOT_ENCRYPT_SYMMETRIC_KEY_DATA(14),
    CANNOT_DECRYPT_SYMMETRIC_KEY_DATA(15),
    NOT_FOUND_KSN(16),
    INPUT_ONLINE_PIN(17),
    NOT_LOADED_LOG_KEY(18),
    NOT_LOADED_KCV_KLK_KEY(19),
    INCREASE_KSN_IS_FAILED(20),
    CANT_OPEN_PIN_PAD(21),
    CANNOT_DECRYPT_DATA(22),
    CANNOT_CONNECT_PIN_PAD(23),
    KEY_TYPE_IS_NULL(25),
    KEY_DATA_IS_NULL(26),
    KEY_TYPE_IS_NOT_SUPPORTED(27),
    CRYPT_MODE_IS_NOT_VALID(28);

    private final int code;

    CryptoDeviceErrors(final int code) {
        this.code = code;
    }

    @Override
    public String code() {
        // With module code M the string is M*1000 + value; for M = 3, NOT_LOADED_TEMP_KEY (7)
        // gives "3007".
        final int moduleCode = this.getModuleCode().code;

        return String.valueOf(this.getValue() + (moduleCode * 1000));
    }

    @Override
    public ModuleCode getModuleCode() {
        return ModuleCode.MODULE_CRYPTO;
    }

    @Override
    public int getValue() {
        return this.code;
    }
}
