/*
 * Collects every GATT event in one interface: connection state, PHY update, RSSI, descriptor and
 * characteristic reads and writes, characteristic changes and MTU change. Here onMtuChanged takes
 * the MTU before the status, the reverse of MtuCallback.
 */
package bluetooth.callback;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public interface GattListener {

    public void onConnectionStateChange(int gattStatus, int newState);

    public void onPhyUpdate(int txPhy, int rxPhy);

    public void onRssiRead(int rssi);

    public void onDescriptorRead(BluetoothGattDescriptor descriptor, int gattStatus, byte[] value);

    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int gattStatus, byte[] value);

    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int gattStatus, byte[] value);

    public void onDescriptorWrite(BluetoothGattDescriptor descriptor, int gattStatus);

    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, byte[] value);

    void onMtuChanged(int mtu, int gattStatus);

}
