/*
 * Provides the PosDevice and starts it through init or connect, reporting through callbacks.
 */
package config3;

public interface DeviceManager2 {
    PosDevice getDevice();

    void init(DeviceInitCallback callback);

    void connect(String ip, DeviceInitCallback callbackOrIp);

    boolean isInitialized();
}
