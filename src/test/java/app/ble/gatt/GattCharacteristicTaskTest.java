package app.ble.gatt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * BLE link: a characteristic write task writes only on a connected device whose services
 * are known, and ends with the GATT write report.
 */
@RunWith(RobolectricTestRunner.class)
public class GattCharacteristicTaskTest {
    static final UUID SERVICE = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
    static final UUID WRITE = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");

    final List<Integer> codes = new ArrayList<>();
    GattCharacteristicTask task;
    BluetoothGatt gatt;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        task = new GattCharacteristicTask(SERVICE, WRITE, new byte[]{0x4D, 0x46, 0x00, 0x04}, codes::add);
        gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
                .connectGatt(RuntimeEnvironment.getApplication(), false, new BluetoothGattCallback() {
                    @Override
                    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                        task.onCharacteristicWrite(c, status, c.getValue());
                    }
                });
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        gatt.discoverServices();
        task.gatt = gatt;
    }

    @Test
    public void writesOnAReadyDeviceAndEndsWithTheWriteReport() {
        task.state = 19;
        task.execute();
        assertArrayEquals(new byte[]{0x4D, 0x46, 0x00, 0x04}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(Integer.valueOf(0), codes.get(0));
        assertNull(task.pendingWrite);
        assertEquals(1, codes.size());
    }

    @Test
    public void disconnectedOrUnknownCharacteristicEndsWithFailure() {
        task.state = 0;
        task.execute();
        assertEquals(Integer.valueOf(-1), codes.get(0));

        GattCharacteristicTask other = new GattCharacteristicTask(SERVICE, UUID.randomUUID(), new byte[]{1}, codes::add);
        other.gatt = gatt;
        other.state = 2;
        other.execute();
        assertEquals(Integer.valueOf(-1), codes.get(1));

        GattCharacteristicTask failed = new GattCharacteristicTask(SERVICE, WRITE, new byte[]{1}, codes::add);
        failed.onCharacteristicWrite(null, BluetoothGatt.GATT_FAILURE, null);
        assertEquals(Integer.valueOf(-1), codes.get(2));
    }
}
