package util;

import android.app.ActivityThread;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;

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

    /**
     * Registers on the process's application (the Bluetooth search sessions have no context of
     * their own).
     */
    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        ActivityThread.currentApplication().registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        ActivityThread.currentApplication().unregisterReceiver(receiver);
    }
}
