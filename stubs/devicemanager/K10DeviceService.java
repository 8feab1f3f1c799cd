// Stand-in for the K10 (Centerm) device manager service: hands out the binder of each device (the stand-ins in
// this package) by DeviceId.
package devicemanager;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.EnumMap;
import java.util.Map;

import app.device3.DeviceId;
import app.device3.IDeviceManager;

public class K10DeviceService extends IDeviceManager.Stub {
    private static K10DeviceService instance;

    private final Map<DeviceId, IBinder> devices = new EnumMap<>(DeviceId.class);

    public static synchronized K10DeviceService get() {
        if (instance == null) {
            instance = new K10DeviceService();
        }
        return instance;
    }

    public synchronized void put(DeviceId id, IBinder device) {
        devices.put(id, device);
    }

    @Override
    public synchronized IBinder getDevice(DeviceId deviceId) throws RemoteException {
        return devices.get(deviceId);
    }
}
