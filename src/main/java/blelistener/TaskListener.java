package blelistener;

import app.ble.gatt.BleTask;

/**
 * Told when a BLE task has ended, with the task's result code.
 */
public interface TaskListener {
    void onTaskEnd(BleTask task, int code);
}
