/*
 * Outcome codes for package installation, reported through ErrorCode in the upgrade module;
 * SUCCESS is 0 and failures are in the 200s.
 */
package com.torrovik.cardterminal.hal;

import app.error.ErrorCode;
import app.error.ModuleCode;

public enum InstallPackageState implements ErrorCode {
    SUCCESS(0),
    FAILED(200),
    FAILED_INVALID_APK(201),
    FAILED_PERMISSION_FAILED(202),
    FAILED_NO_SPACE(203),
    FAILED_SIGNATURE_FAILED(204),
    FAILED_VERSION_DOWNGRADE(207),
    INSTALL_NOT_STARTED(208)
    ;

    private final int code;
    InstallPackageState(int code) {
        this.code = code;
    }

    @Override
    public String code() {
        // Module code times 1000 plus the value, so with a module code of 4, FAILED_NO_SPACE (203)
        // gives "4203"; values must stay under 1000.
        final int moduleCode = this.getModuleCode().code * 1000;
        return String.valueOf(this.getValue() + moduleCode);
    }

    /**
     * Returns the first constant in declaration order that has the code, or null.
     */
    public static InstallPackageState lookup(int code){
        // The codes skip 205 and 206, so lookup(205) returns null.
        for(InstallPackageState error: InstallPackageState.values()){
            if(error.getValue() == code){
                return error;
            }
        }
        return null;
    }

    @Override
    public ModuleCode getModuleCode() {
        return ModuleCode.MODULE_UPGRADE_SW;
    }

    @Override
    public int getValue() {
        return code;
    }
}
