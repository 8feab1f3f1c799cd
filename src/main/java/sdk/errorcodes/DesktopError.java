/*
 * Lists desktop-module errors; code() renders each as the module code times 1000 plus its value,
 * so with a module code of 7, ERROR_FONT_NOT_FOUND becomes "7003".
 */
package sdk.errorcodes;

import app.error.ErrorCode;
import app.error.ModuleCode;

public enum DesktopError implements ErrorCode {

    ERROR_FORM_NOT_FOUND(1),

    ERROR_NO_MODELESS_WND(2),

    ERROR_FONT_NOT_FOUND(3),;

    public int value;

    DesktopError(final int value) {
        this.value = value;
    }

    @Override
    public String code() {
        final int cc = ModuleCode.MODULE_DESKTOP.code;
        return String.valueOf(cc * 1000 + this.value);
    }

    @Override
    public ModuleCode getModuleCode() {
        return ModuleCode.MODULE_DESKTOP;
    }

    @Override
    public int getValue() {
        return value;
    }
}
