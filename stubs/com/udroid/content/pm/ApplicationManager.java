// Stand-in for com.udroid.content.pm.ApplicationManager (i9100 ROM helper, SDK 23 and below): installs through
// android.device.DeviceManager; the result waits until an observer is set (the callers set it after the call).
package com.udroid.content.pm;

import android.content.Context;
import android.device.DeviceManager;

public class ApplicationManager {
    private OnFinishObserver observer;
    private Runnable pending;

    public ApplicationManager(Context context) {
    }

    public void installPackage(Context context, String apkPath, int flags) {
        new DeviceManager().installApplication(apkPath, false, (name, code) -> deliver(() -> observer.packageInstalled(name, code)));
    }

    public void deletePackage(String packageName, int flags) {
        new DeviceManager().uninstallApplication(packageName, false, new android.content.pm.IPackageDeleteObserver.Stub() {
            @Override
            public void packageDeleted(String name, int code) {
                deliver(() -> observer.packageDeleted(name, code));
            }
        });
    }

    private synchronized void deliver(Runnable r) {
        if (observer != null) r.run();
        else pending = r;
    }

    public synchronized void setOnInstalledPackaged(OnFinishObserver o) {
        observer = o;
        if (pending != null && o != null) {
            pending.run();
            pending = null;
        }
    }
}
