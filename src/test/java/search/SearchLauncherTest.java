package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.bluetooth.scan.BluetoothDiscoverer;
import ble.BleScanner;
import callback.SearchCallback;

/**
 * A device search through SearchLauncher runs its steps as search sessions (classic
 * discovery, BLE scan) on the main thread and reports start, each reader found, and the end.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchLauncherTest {

    final List<Integer> events = new ArrayList<>();
    final List<CardReader> found = new ArrayList<>();
    final SearchCallback callback = new SearchCallback() {
        @Override
        public void onEvent(int event, Bundle data) {
            events.add(event);
            if (event == 4) found.add(data.getParcelable("extra.search.result"));
        }
    };
    BluetoothAdapter adapter;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDiscoverer.getInstance().adapter = adapter;
        BleScanner.getInstance().adapter = adapter;
    }

    @After
    public void tearDown() {
        SearchLauncher.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        SearchController.instance = null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void classicDiscoveryReportsEachReaderThenFinishes() {
        SearchLauncher.search(new SearchHost().add(SearchHost.TYPE_CLASSIC, 5000), callback);
        idle();
        assertEquals(Integer.valueOf(1), events.get(0));
        assertTrue(adapter.isDiscovering());

        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        Intent intent = new Intent(BluetoothDevice.ACTION_FOUND);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        intent.putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
        assertEquals(1, found.size());
        assertEquals("00:11:22:33:44:55", found.get(0).getAddress());
        assertEquals(-60, found.get(0).rssi);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Integer.valueOf(3), events.get(events.size() - 1));
        assertFalse(adapter.isDiscovering());
        // after the end a found broadcast no longer reaches the search
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle();
        assertEquals(1, found.size());
    }

    @Test
    public void bleStepCarriesTheAdvertisementAndOfflineSearchIsCancelled() {
        SearchLauncher.search(new SearchHost().add(SearchHost.TYPE_BLE, 3000), callback);
        idle();
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getLeScanCallbacks().iterator().next();
        scan.onLeScan(adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF"), -40, new byte[]{2, 1, 6});
        idle();
        assertEquals(1, found.size());
        assertTrue(found.get(0) instanceof BleDeviceEntry);
        assertNotNull(found.get(0).scanRecord);

        SearchLauncher.cancel();
        idle();
        assertEquals(Integer.valueOf(2), events.get(events.size() - 1));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());

        events.clear();
        shadowOf(adapter).setEnabled(false);
        SearchLauncher.search(new SearchHost().add(SearchHost.TYPE_CLASSIC, 3000), callback);
        idle();
        assertEquals(1, events.size());
        assertEquals(Integer.valueOf(2), events.get(0));
        assertFalse(adapter.isDiscovering());
    }
}
