// Stand-in for the XGD N5 system manager's app-install observer (AIDL callback of the device
// service); only what the device controller uses.
package app.ipc2;

public interface AppInstallObserver {
    void onInstallFinished(String packageName, int returnCode, String msg);

    abstract class Stub implements AppInstallObserver {
    }
}
