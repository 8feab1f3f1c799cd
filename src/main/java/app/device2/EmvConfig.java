package app.device2;

/**
 * The terminal's device information (DeviceEngine.getDeviceInfo).
 */
public class EmvConfig {
    public String dsn;
    public String manufacturer;
    public String osVersion;
    public String model;
    /** The firmware version. */
    public String appVersion;
    /** The Linux kernel version. */
    public String systemVersion;
    public String sdkVersion;
    public String hardwareVersion;
    public String bootVersion;
    public boolean hasThk88;
    public KeyParams2 kernelConfig;
    public String firmwareFullVersion;
}
