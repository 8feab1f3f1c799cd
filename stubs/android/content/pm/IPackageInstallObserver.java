// Stand-in for the hidden platform AIDL android.content.pm.IPackageInstallObserver (gone from the current
// android-all), the install callback of android.device.DeviceManager.installApplication on the i9100 ROM.
package android.content.pm;

import android.os.RemoteException;

public interface IPackageInstallObserver {
    void packageInstalled(String packageName, int returnCode) throws RemoteException;

    abstract class Stub implements IPackageInstallObserver {
    }
}
