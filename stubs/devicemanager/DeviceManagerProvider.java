// Stand-in for the K10 (Centerm) device SDK entry point devicemanager.DeviceManagerProvider: connects to the
// device manager service (here the in-process stand-in K10DeviceService) and hands back the DeviceManager2 client.
package devicemanager;

import android.content.Context;

import app.device3.DeviceManager2;
import callback.ResultCallback;

public class DeviceManagerProvider {
    /** False: the device service is not installed and the start fails. */
    public static boolean installed = true;

    public static void initDeviceManager(Context context, ResultCallback<DeviceManager2> callback) {
        if (!installed || context == null) {
            callback.onError(-1, "device manager service not found");
            return;
        }
        K10Devices.get();
        callback.onFinish(new DeviceManager2(K10DeviceService.get()));
    }
}
