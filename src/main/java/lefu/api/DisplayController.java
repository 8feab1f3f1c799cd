package lefu.api;

/**
 * Display contract: clear the screen, or show a DeviceInfo.
 */
public interface DisplayController {
    void clearDisplay();
    void showDevice(DeviceInfo device);
}
