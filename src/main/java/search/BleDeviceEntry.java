package search;

import android.bluetooth.BluetoothDevice;

/**
 * A reader found by a BLE scan; its advertisement record comes with it.
 */
public class BleDeviceEntry extends CardReader {
    public BleDeviceEntry(BluetoothDevice device, int rssi, byte[] scanRecord) {
        super(device, rssi, scanRecord);
    }
}
