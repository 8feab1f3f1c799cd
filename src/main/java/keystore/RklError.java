/*
 * Numbered error codes for the RKL module. code() gives the module's code times 1000 plus the
 * entry's value, so with module code m, ERROR_SAVE_KEYS becomes m*1000+7.
 */
package keystore;

import app.error.ErrorCode;
import app.error.ModuleCode;

public enum RklError implements ErrorCode {

    ERROR_READ_CERT(1),
    ERROR_READ_CA_CERT(2),
    ERROR_VERIFY_CERT(3),
    ERROR_NOT_CONSIST(4),
    ERROR_SAVE_CERT(5),
    ERROR_ROOT_BLACKLIST(6),
    ERROR_SAVE_KEYS(7);

    public final int value;

    RklError(int value) {
        this.value = value;
    }

    @Override
    public String code() {
        return String.valueOf(ModuleCode.MODULE_RKL.code * 1000 + value);
    }

    @Override
    public ModuleCode getModuleCode() {
        return ModuleCode.MODULE_RKL;
    }

    @Override
    public int getValue() {
        return value;
    }
}
