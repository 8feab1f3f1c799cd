// Stand-in for usb-serial-for-android's com.hoho.android.usbserial.driver.UsbSerialProber: finds
// the attached USB devices that a probe table names and builds their drivers. The default table
// names the USB devices that usbserial.UsbSerialHelper's callers open (vendor 0x294A: card reader
// and sign pad 0x3101, ID card reader 0xB601, PIN pad 0x8A01, keyboard 0x8B01, printer 0xC401), all
// CDC ACM here (the one driver stood in).
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class UsbSerialProber {
    private final ProbeTable probeTable;

    public UsbSerialProber(ProbeTable probeTable) {
        this.probeTable = probeTable;
    }

    public static UsbSerialProber getDefaultProber() {
        return new UsbSerialProber(new ProbeTable()
                .addProduct(0x294A, 0x3101, CdcAcmSerialDriver.class)
                .addProduct(0x294A, 0xB601, CdcAcmSerialDriver.class)
                .addProduct(0x294A, 0x8A01, CdcAcmSerialDriver.class)
                .addProduct(0x294A, 0x8B01, CdcAcmSerialDriver.class)
                .addProduct(0x294A, 0xC401, CdcAcmSerialDriver.class));
    }

    /** The driver the probe table names for device, or null. */
    public UsbSerialDriver probeDevice(UsbDevice device) {
        Class<? extends UsbSerialDriver> c = probeTable.findDriver(device.getVendorId(), device.getProductId());
        try {
            return c == null ? null : c.getConstructor(UsbDevice.class).newInstance(device);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<UsbSerialDriver> findAllDrivers(UsbManager usbManager) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            Class<? extends UsbSerialDriver> c = probeTable.findDriver(device.getVendorId(), device.getProductId());
            if (c != null) {
                try {
                    drivers.add(c.getConstructor(UsbDevice.class).newInstance(device));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return drivers;
    }
}
