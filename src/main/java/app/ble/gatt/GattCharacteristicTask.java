/*
 * Runs one GATT characteristic write as a task. execute starts the write only when getState
 * returns 2 or 19 and otherwise finishes with -1; the outcome then arrives in
 * onCharacteristicWrite, which clears the pending write and finishes with 0 for status 0 and -1
 * for any other status.
 */
package app.ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

import bluetooth.callback.CharacteristicWriteCallback;
import blecallback.SearchCallback;

// 一个GATT特征写入任务，把任务接口与特征写入回调合二为一。
public class GattCharacteristicTask extends BleTask implements CharacteristicWriteCallback {
    public UUID serviceUuid;
    public UUID characteristicUuid;
    public byte[] data;

    public GattCharacteristicTask(UUID serviceUuid, UUID characteristicUuid, byte[] data, SearchCallback callback) {
        super(callback);
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.data = data;
    }

    private void writeData() {
        // A false return means no write was queued, so the task ends at once with -1 instead of
        // waiting for a callback.
        if (!prepareWrite(this.serviceUuid, this.characteristicUuid, this.data)) {
            finish(-1);
        } else {
            awaitWriteCallback();
        }
    }

    @Override
    public void execute() {
        int state = getState();
        if (state != 0) {
            if (state != 2) {
                if (state != 19)
                    finish(-1);
                else
                    writeData();
            } else
                writeData();
        } else
            finish(-1);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGattCharacteristic bluetoothGattCharacteristic, int status, byte[] value) {
        clearPendingWrite();
        if (status == 0)
            finish(0);
        else
            finish(-1);
    }
}
