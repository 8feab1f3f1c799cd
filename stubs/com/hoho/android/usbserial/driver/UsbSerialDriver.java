// Stand-in for usb-serial-for-android's com.hoho.android.usbserial.driver.UsbSerialDriver (not on
// Maven Central): a driver for one USB device and its serial ports.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
