// Stand-in for the USB HID reader library (usbhid): the outcome of UsbHidDevice.open.
package usbhid;

public interface UsbHidListener {
    void onConnected(UsbHidDevice device);

    void onConnectFailed(UsbHidDevice device);
}
