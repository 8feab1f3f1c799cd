package util;

import android.bluetooth.BluetoothAdapter;

/**
 * The device's Bluetooth adapter and whether it can be used.
 */
public class ConnectionUtils {

    public static BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * True when the device has a Bluetooth adapter and it is switched on.
     */
    public static boolean isAvailable() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
