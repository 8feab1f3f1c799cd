package app.device2;

/**
 * Receives the result of DeviceEngine.checkAppInstalledAsync / uninstallAppAsync: 0 on success, -1 otherwise.
 */
public interface InstallResultCallback {
    void onResult(int result);
}
