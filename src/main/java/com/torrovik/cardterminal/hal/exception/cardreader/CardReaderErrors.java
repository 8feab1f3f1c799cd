/*
 * Card reader error codes, grouped by tens: contactless in the teens, chip card in the twenties,
 * magnetic stripe in the thirties, APDU in the forties, emulator in the fifties. code() joins the
 * MODULE_CARD_READER module code with the constant's own number to form one numeric string.
 */
package com.torrovik.cardterminal.hal.exception.cardreader;

import app.error.ErrorCode;
import app.error.ModuleCode;

public enum  CardReaderErrors implements ErrorCode {
    ERROR_CARD_MUTE(5),

    CTLS_ALREADY_OPENED(11),
    CTLS_NOT_OPENED(12),
    CTLS_CANNOT_OPEN(13),
    CTLS_CANNOT_CLOSE(14),
    CTLS_NOT_EXIST(15),

    ICC_ALREADY_OPENED(21),
    ICC_NOT_OPENED(22),
    ICC_CANNOT_OPEN(23),
    ICC_CANNOT_CLOSE(24),
    ICC_CANNOT_RESET(25),

    MAG_ALREADY_OPENED(31),
    MAG_NOT_OPENED(32),
    MAG_CANNOT_OPEN(33),
    MAG_CANNOT_CLOSE(34),

    APDU_ERROR(41),
    APDU_EMPTY_RESPONSE(42),

    EMULATOR_ISO_DEP_CANNOT_CLOSE(51),
    EMULATOR_ISO_DEP_CANNOT_CONNECT(52),
    EMULATOR_ISO_DEP_NOT_CONNECT(53),
    EMULATOR_CLTS_DISABLE(54);

    private final int code;

    CardReaderErrors(final int code) {
        this.code = code;
    }

    @Override
    public String code() {
        // If the module code is M, the result is M*1000 + value; with M = 2, ICC_CANNOT_RESET (25)
        // gives "2025". Values stay below 1000, so the module part is not disturbed.
        final int moduleCode = this.getModuleCode().code;

        return String.valueOf(this.getValue() + (moduleCode * 1000));
    }

    @Override
    public ModuleCode getModuleCode() {
        return ModuleCode.MODULE_CARD_READER;
    }

    @Override
    public int getValue() {
        return this.code;
    }
}
