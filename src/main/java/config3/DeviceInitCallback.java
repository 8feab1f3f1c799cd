/*
 * Callbacks reporting device setup success, failure text, and the ready PosDevice.
 */
package config3;

public interface DeviceInitCallback {
    void onSuccess();

    void onFailure(String error);

    void onDeviceReady(PosDevice device);
}
