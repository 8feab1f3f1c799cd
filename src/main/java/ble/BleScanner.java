/*
 * Runs a Bluetooth Low Energy scan as a search session. start first calls the superclass and then
 * registers the shared scanCallback with the adapter. Each scan hit is wrapped in a BleDeviceEntry
 * and passed to notifyResult. stop and reset unregister the same callback before the superclass
 * does its own handling.
 */
package ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;

import listener.SearchListener;
import search.BleDeviceEntry;
import search.SearchSession;
import util.ConnectionUtils;
import util.ErrorLogger;

public class BleScanner extends SearchSession {

    /**
     * One callback instance is kept so that the start, stop and reset calls all register and
     * remove the same object.
     */
    public final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] record) {
            BleDeviceEntry entry = new BleDeviceEntry(device, rssi, record);
            notifyResult(entry);
        }
    };

    public static class InstanceHolder {
        /**
         * Created when InstanceHolder is first loaded, then reused by every getInstance call.
         */
        public static BleScanner instance = new BleScanner();

        public static BleScanner getInstance() {
            return instance;
        }
    }

    public static BleScanner getInstance() {
        return InstanceHolder.getInstance();
    }

    public BleScanner() {
        super(0);
        adapter = ConnectionUtils.getBluetoothAdapter();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void stop() {
        adapter.stopLeScan(scanCallback);
        super.stop();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void start(SearchListener listener) {
        super.start(listener);
        // If the adapter refuses to start scanning, stop is called so the session does not stay
        // started without a scan.
        if (!adapter.startLeScan(scanCallback)) {
            stop();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void reset() {
        // A failure while stopping the scan is logged, so super.reset still runs.
        try {
            adapter.stopLeScan(scanCallback);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        super.reset();
    }
}
