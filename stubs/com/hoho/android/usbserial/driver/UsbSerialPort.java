// Stand-in for usb-serial-for-android's com.hoho.android.usbserial.driver.UsbSerialPort: one
// serial port of a USB device.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.Closeable;
import java.io.IOException;

public interface UsbSerialPort extends Closeable {
    int DATABITS_8 = 8;
    int PARITY_NONE = 0;
    int STOPBITS_1 = 1;

    UsbSerialDriver getDriver();

    void open(UsbDeviceConnection connection) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    void write(byte[] src, int timeout) throws IOException;

    /** Reads what the device sent within the timeout; the count (0 when nothing came). */
    int read(byte[] dest, int timeout) throws IOException;

    /** Drops what the port's receive and/or send buffers still hold. */
    default void purgeHwBuffers(boolean purgeReadBuffers, boolean purgeWriteBuffers) throws IOException {
        if (purgeReadBuffers) {
            byte[] sink = new byte[256];
            while (read(sink, 1) > 0) {
                // discard
            }
        }
    }
}
