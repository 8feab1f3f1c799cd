// Stand-in for the USB HID reader library (usbhid.UsbHidDevice): finds an attached USB device by
// vendor/product id through the platform UsbManager, opens it, and moves 64-byte reports over its
// interrupt/bulk endpoints. The device opened last is the one UsbHidBuffer reads.
package usbhid;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class UsbHidDevice {
    static volatile UsbHidDevice current;

    public final UsbDevice device;
    UsbDeviceConnection connection;
    UsbInterface usbInterface;
    UsbEndpoint in;
    UsbEndpoint out;

    UsbHidDevice(UsbDevice device) {
        this.device = device;
    }

    /** The attached device with this vendor and product id (and, when config names one, this device name). */
    public static UsbHidDevice findDevice(Context context, int vendorId, int productId, String config) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) return null;
        for (UsbDevice d : manager.getDeviceList().values()) {
            if (d.getVendorId() == vendorId && d.getProductId() == productId
                    && (config == null || config.isEmpty() || !config.startsWith("/dev/") || config.equals(d.getDeviceName()))) {
                return new UsbHidDevice(d);
            }
        }
        return null;
    }

    public void open(Context context, UsbHidListener listener) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager != null && manager.hasPermission(device) && device.getInterfaceCount() > 0) {
            usbInterface = device.getInterface(0);
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint e = usbInterface.getEndpoint(i);
                if (e.getDirection() == UsbConstants.USB_DIR_IN) in = e;
                else out = e;
            }
            connection = manager.openDevice(device);
            if (connection != null && connection.claimInterface(usbInterface, true)) {
                current = this;
                listener.onConnected(this);
                return;
            }
        }
        listener.onConnectFailed(this);
    }

    public int write(byte[] report, int length) {
        UsbDeviceConnection c = connection;
        return c == null ? -1 : c.bulkTransfer(out, report, length, 1000);
    }

    public int read(byte[] report, int timeout) {
        UsbDeviceConnection c = connection;
        return c == null ? -1 : c.bulkTransfer(in, report, report.length, timeout);
    }

    public void close() {
        if (current == this) current = null;
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
        }
        connection = null;
    }
}
