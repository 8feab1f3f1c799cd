/*
 * Error codes for the state router module. Each code string is the module code times 1000 plus the
 * local number, so INITIALIZATION_FAIL under a module code of 7 would read "7001".
 */
package com.sdk.common.logics.common.staterouter;

import app.error.ErrorCode;
import app.error.ModuleCode;

public enum StateRouterErrorCode implements ErrorCode {

    INITIALIZATION_FAIL(1);

    public final int code;

    StateRouterErrorCode(int code) {
        this.code = code;
    }

    @Override
    public String code() {
        return String.valueOf(ModuleCode.MODULE_STATE_ROUTER.code * 1000 + code);
    }

    @Override
    public int getValue() {
        return code;
    }

    @Override
    public ModuleCode getModuleCode() {
        return ModuleCode.MODULE_STATE_ROUTER;
    }

    public static StateRouterErrorCode[] getAllCodes() {
        return new StateRouterErrorCode[] {INITIALIZATION_FAIL};
    }

}
