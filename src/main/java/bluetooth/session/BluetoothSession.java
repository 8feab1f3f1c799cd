/*
 * Wraps the static DeviceApi in a shared Bluetooth session. Construction opens DeviceApi for
 * Bluetooth and routes its disconnect events to the given callback. connectDevice caches the
 * device's KSN and device info on success, then notifies the listener inherited from
 * CommandController either way.
 */
package bluetooth.session;

import android.content.Context;

import app.card.result.StatusEntry;
import app.qrcode.DeviceApi;
import app.qrcode.PosConstants;

public class BluetoothSession extends CommandController {
    public static BluetoothSession instance;

    public BluetoothSession(Context context, final BluetoothCallback callback) {
        super(context, callback);
        DeviceApi.initialize(context, PosConstants.ConnectionType.BLUETOOTH, 25);

        // statusListener is assigned through the class, so each new session replaces the previous
        // session's listener. Status messages are ignored.
        DeviceApi.statusListener = new DeviceApi.StatusListener() {
            @Override
            public void onStatus(String message) {
            }

            @Override
            public void onDisconnected(String message) {
                callback.onDisconnected();
            }
        };
    }

    /**
     * Later calls return the first session and ignore their context and callback.
     */
    public static BluetoothSession getInstance(Context context, BluetoothCallback callback) {
        if (instance == null) {
            instance = new BluetoothSession(context, callback);
        }
        return instance;
    }

    public int connectDevice(String address) {
        StatusEntry connect = DeviceApi.connect(address);
        if (connect.ok) {
            this.ksnInfo = DeviceApi.getKsnInfo();
            this.deviceInfo = DeviceApi.getDeviceInfo();
            this.listener.onConnected();
        } else {
            this.listener.onDisconnected();
        }
        // Returns 0 for a successful connection and 1 otherwise, after the listener has already
        // been told.
        return connect.ok ? 0 : 1;
    }

    public void disconnectDevice() {
        DeviceApi.disconnect();
    }
}
