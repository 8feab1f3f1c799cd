/*
 * Lets a caller attach a listener to a running task or cancel it.
 */
package app.ble.gatt;

import blelistener.TaskListener;

public interface TaskHandle {
    void setListener(TaskListener taskListener);

    void cancel();
}
