/*
 * Runs classic Bluetooth discovery as a SearchSession and hands each device it finds to the
 * session as a CardReader that carries the device's signal strength. start registers a receiver
 * for found-device broadcasts, cancels any discovery already running and starts a new one. If the
 * adapter refuses to start, start stops the session at once. stop and reset unregister the
 * receiver and cancel discovery before they hand over to the superclass. The receiver field is
 * non-null exactly while a registration is held, so repeated register or unregister calls do
 * nothing.
 */
package app.bluetooth.scan;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import listener.SearchListener;
import search.CardReader;
import search.SearchSession;
import util.ConnectionUtils;

/**
 * 发现Bluetooth设备.
 */
public class BluetoothDiscoverer extends SearchSession {

    public FoundReceiver receiver;

    public BluetoothDiscoverer() {
        super(0);
        adapter = ConnectionUtils.getBluetoothAdapter();
    }

    public static class DiscovererHolder {
        /**
         * Created when the holder class is first loaded, which happens on the first getInstance
         * call, so every caller shares this one discoverer.
         */
        public static BluetoothDiscoverer instance = new BluetoothDiscoverer();

        public static BluetoothDiscoverer getInstance() {
            return instance;
        }
    }

    public static BluetoothDiscoverer getInstance() {
        return DiscovererHolder.getInstance();
    }

    @Override
    public void stop() {
        unregisterReceiver();
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        super.stop();
    }

    @Override
    public void reset() {
        unregisterReceiver();
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        super.reset();
    }

    @Override
    public void start(SearchListener listener) {
        // The superclass start runs first, so the listener is in place before the receiver can
        // deliver a result through notifyResult.
        super.start(listener);
        registerReceiver();
        // Cancelling first means a scan that is already running is restarted rather than joined.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        // startDiscovery returns false when discovery cannot begin, for example while the adapter
        // is off; stop then releases the receiver registered just above.
        if (!adapter.startDiscovery()) {
            stop();
        }

    }

    /**
     * 注册广播
     */
    public final void registerReceiver() {
        if (receiver == null) {
            receiver = new FoundReceiver();
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            ConnectionUtils.registerReceiver(receiver, filter);

        }
    }

    /**
     * 取消广播
     */
    public final void unregisterReceiver() {
        if (receiver != null) {
            ConnectionUtils.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public class FoundReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Short.MIN_VALUE stands for a broadcast that carried no RSSI extra.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                CardReader om = new CardReader(device, rssi, null);
                notifyResult(om);
            }
        }
    }

}
