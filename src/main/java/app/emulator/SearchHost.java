package app.emulator;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Searches the installed packages for the apps that emulator hosts (BlueStacks, Nox, MEmu and
 * the like) put on their guests.
 */
public class SearchHost {
    public final String[] HOST_PACKAGES = {
            "com.bluestacks.appmart",
            "com.bluestacks.home",
            "com.bignox.app",
            "com.microvirt.launcher",
            "com.vphone.launcher",
            "com.google.android.launcher.layouts.genymotion"
    };

    // True when any of the packages is installed.
    public boolean check(Context context) {
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : HOST_PACKAGES) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }
}
