/*
 * Defines the key-loading module's single error, whose code() string is the module code times 1000
 * plus 1, inside that module's block of a thousand codes.
 */
package sdk.errorcodes;

import app.error.ErrorCode;
import app.error.ModuleCode;

public enum KeyLoadError implements ErrorCode {

    ERROR_LOAD_KEY(1),;

    public int value;

    KeyLoadError(final int value) {
        this.value = value;
    }

    @Override
    public String code() {
        final int cc = ModuleCode.MODULE_COMMAND_LOAD_KEY.code;
        return String.valueOf(cc * 1000 + this.value);
    }

    @Override
    public ModuleCode getModuleCode() {
        return ModuleCode.MODULE_COMMAND_LOAD_KEY;
    }

    @Override
    public int getValue() {
        return value;
    }
}
