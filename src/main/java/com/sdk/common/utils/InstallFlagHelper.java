/*
 * Stores the current app version name and compares the stored value against it. The value is
 * written on a clean install when nothing is stored yet, or whenever storeDefault is called.
 */
package com.sdk.common.utils;

import android.content.Context;

import app.cashbox2.AppSettings;
import app.storage.AppVersion;

public class InstallFlagHelper {
    public static void initOnCleanInstall(Context context, boolean isCleanInstallation) {
        if (AppVersion.getVersion(context) == null) {
            if (isCleanInstallation) storeDefault(context);
        }
    }

    /* True when the stored version differs from the current version name */
    public static boolean isNonDefault(Context context) {
        // A stored value of null also counts as different, because equals with a null argument
        // returns false.
        return !AppSettings.versionName.equals(AppVersion.getVersion(context));
    }

    public static void storeDefault(Context context) {
        AppVersion.setVersion(context, AppSettings.versionName);
    }

}
