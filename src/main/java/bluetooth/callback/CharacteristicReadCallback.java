/*
 * Reports a characteristic read: the characteristic, its GATT status code and the bytes read.
 */
package bluetooth.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public interface CharacteristicReadCallback extends GattCallback {

    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int gattStatus, byte[] value);

}
