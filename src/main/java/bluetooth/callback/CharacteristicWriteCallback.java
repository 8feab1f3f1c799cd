/*
 * Reports a characteristic write: the characteristic written, its GATT status code and the value
 * bytes.
 */
package bluetooth.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public interface CharacteristicWriteCallback extends GattCallback {

    public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int gattStatus, byte[] value);

}
