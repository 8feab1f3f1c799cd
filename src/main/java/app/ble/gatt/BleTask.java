package app.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import blecallback.SearchCallback;
import blelistener.TaskListener;

/**
 * One request on a connected device's GATT. The link sets gatt and state (0 disconnected, 2
 * connected, 19 services discovered) before execute; the task ends once through finish, with
 * its code going to the caller's callback and to the task listener. A write that the device
 * does not confirm within WRITE_TIMEOUT ends with -1.
 */
public abstract class BleTask implements TaskHandle {
    public static final int WRITE_TIMEOUT = 10000;

    public final SearchCallback callback;
    public TaskListener taskListener;
    public BluetoothGatt gatt;
    public int state;
    public BluetoothGattCharacteristic pendingWrite;
    public boolean finished;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable writeTimeout = new Runnable() {
        @Override
        public void run() {
            clearPendingWrite();
            finish(-1);
        }
    };

    public BleTask(SearchCallback callback) {
        this.callback = callback;
    }

    public abstract void execute();

    public int getState() {
        return state;
    }

    /** Hands the value to the characteristic and starts the write; false when it cannot start. */
    public boolean prepareWrite(UUID service, UUID characteristic, byte[] data) {
        if (gatt == null) return false;
        BluetoothGattService s = gatt.getService(service);
        BluetoothGattCharacteristic c = s == null ? null : s.getCharacteristic(characteristic);
        if (c == null) return false;
        c.setValue(data == null ? new byte[0] : data);
        pendingWrite = c;
        return gatt.writeCharacteristic(c);
    }

    public void awaitWriteCallback() {
        handler.postDelayed(writeTimeout, WRITE_TIMEOUT);
    }

    public void clearPendingWrite() {
        handler.removeCallbacks(writeTimeout);
        pendingWrite = null;
    }

    public void finish(int code) {
        if (finished) return;
        finished = true;
        if (callback != null) callback.onResponse(code);
        if (taskListener != null) taskListener.onTaskEnd(this, code);
    }

    @Override
    public void setListener(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    @Override
    public void cancel() {
        clearPendingWrite();
        finish(-1);
    }
}
