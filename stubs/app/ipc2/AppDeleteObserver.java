// Stand-in for the XGD N5 system manager's app-delete observer (AIDL callback of the device
// service); only what the device controller uses.
package app.ipc2;

public interface AppDeleteObserver {
    void onPackageDeleted(String packageName, int returnCode, String msg);

    abstract class Stub implements AppDeleteObserver {
    }
}
