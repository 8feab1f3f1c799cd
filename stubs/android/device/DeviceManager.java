// Stand-in for android.device.DeviceManager of the i9100 / i9000s ROM framework: silent APK install/uninstall
// (an APK file that exists is installed under its file name; answers with the platform codes 1 = succeeded,
// -3 = invalid URI on install, -1 = failed on uninstall) and the system clock (kept in currentTime).
package android.device;

import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.os.RemoteException;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class DeviceManager {
    public static final Set<String> INSTALLED = new HashSet<>();
    public static long currentTime;
    /** ROM firmware version code and the system setting properties (written by setSettingProperty). */
    public static int versionCode = 1;
    public static final java.util.Map<String, String> SETTINGS = new java.util.HashMap<>();

    public static String packageOf(String apkPath) {
        String n = new File(apkPath).getName();
        return n.endsWith(".apk") ? n.substring(0, n.length() - 4) : n;
    }

    public void installApplication(String apkPath, boolean keep, IPackageInstallObserver observer) {
        boolean ok = apkPath != null && new File(apkPath).isFile();
        String name = apkPath == null ? null : packageOf(apkPath);
        if (ok) {
            synchronized (INSTALLED) {
                INSTALLED.add(name);
            }
        }
        try {
            if (observer != null) observer.packageInstalled(name, ok ? 1 : -3);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public void uninstallApplication(String packageName, boolean keepData, IPackageDeleteObserver observer) {
        boolean ok;
        synchronized (INSTALLED) {
            ok = INSTALLED.remove(packageName);
        }
        try {
            if (observer != null) observer.packageDeleted(packageName, ok ? 1 : -1);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean setCurrentTime(long when) {
        currentTime = when;
        return true;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean setSettingProperty(String key, String value) {
        synchronized (SETTINGS) {
            SETTINGS.put(key, value);
        }
        return true;
    }
}
