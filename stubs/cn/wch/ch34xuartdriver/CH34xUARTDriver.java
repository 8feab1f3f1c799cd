// Stand-in for the WCH CH34x USB-serial driver library (cn.wch.ch34xuartdriver): finds a WCH
// adapter (vendor 0x1A86) through the Android USB host API and moves bytes over its bulk endpoints.
package cn.wch.ch34xuartdriver;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class CH34xUARTDriver {
    private static final int VENDOR_WCH = 0x1A86;
    private final UsbManager manager;
    private final Context context;
    private final String permissionAction;
    private UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbEndpoint in;
    private UsbEndpoint out;

    public CH34xUARTDriver(UsbManager manager, Context context, String permissionAction) {
        this.manager = manager;
        this.context = context;
        this.permissionAction = permissionAction;
    }

    public boolean UsbFeatureSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    /** Finds the adapter and opens it; asks for permission (and fails) when it is not granted yet. */
    public boolean ResumeUsbList() {
        device = null;
        for (UsbDevice d : manager.getDeviceList().values()) {
            if (d.getVendorId() == VENDOR_WCH) {
                device = d;
            }
        }
        if (device == null) {
            return false;
        }
        if (!manager.hasPermission(device)) {
            manager.requestPermission(device, PendingIntent.getBroadcast(context, 0,
                    new Intent(permissionAction), PendingIntent.FLAG_IMMUTABLE));
            return false;
        }
        connection = manager.openDevice(device);
        return connection != null;
    }

    public boolean UartInit() {
        if (connection == null || device.getInterfaceCount() == 0) {
            return false;
        }
        UsbInterface intf = device.getInterface(0);
        if (!connection.claimInterface(intf, true)) {
            return false;
        }
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    in = ep;
                } else {
                    out = ep;
                }
            }
        }
        return in != null && out != null;
    }

    /** Sets the line through the CH34x vendor requests (0x9A write register, 0xA1 serial init). */
    public boolean SetConfig(int baudRate, byte dataBits, byte stopBits, byte parity, byte flowControl) {
        if (connection == null || baudRate <= 0) {
            return false;
        }
        int divisor = 1532620800 / baudRate;
        int prescaler = 3;
        while (divisor > 0xFFF0 && prescaler > 0) {
            divisor >>= 3;
            prescaler--;
        }
        int value = (0x10000 - divisor) & 0xFF00 | 0x80 | prescaler;
        int lcr = 0xC0 | (dataBits - 5) & 3 | (stopBits == 2 ? 4 : 0) | (parity != 0 ? 8 | (parity - 1) << 4 : 0);
        return connection.controlTransfer(0x40, 0x9A, 0x1312, value, null, 0, 1000) >= 0
                && connection.controlTransfer(0x40, 0x9A, 0x2518, lcr, null, 0, 1000) >= 0
                && connection.controlTransfer(0x40, 0xA4, flowControl != 0 ? ~0x60 & 0xFF : 0xFF, 0, null, 0, 1000) >= 0;
    }

    public int ReadData(byte[] buf, int len) {
        if (connection == null || in == null) {
            return -1;
        }
        int n = connection.bulkTransfer(in, buf, len, 100);
        return n < 0 ? 0 : n;
    }

    public int WriteData(byte[] buf, int len) {
        if (connection == null || out == null) {
            return -1;
        }
        return connection.bulkTransfer(out, buf, len, 1000);
    }

    public void CloseDevice() {
        if (connection != null) {
            connection.close();
        }
        connection = null;
        in = null;
        out = null;
    }
}
