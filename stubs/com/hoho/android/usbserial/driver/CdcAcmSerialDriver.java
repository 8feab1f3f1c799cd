// Stand-in for usb-serial-for-android's com.hoho.android.usbserial.driver.CdcAcmSerialDriver: a
// USB CDC ACM device with one port: bulk IN/OUT endpoints of its data interface, line coding
// through the class request SET_LINE_CODING.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class CdcAcmSerialDriver implements UsbSerialDriver {
    private final UsbDevice device;
    private final UsbSerialPort port = new Port();

    public CdcAcmSerialDriver(UsbDevice device) {
        this.device = device;
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }

    private class Port implements UsbSerialPort {
        private UsbDeviceConnection connection;
        private UsbInterface control;
        private UsbEndpoint in;
        private UsbEndpoint out;

        @Override
        public UsbSerialDriver getDriver() {
            return CdcAcmSerialDriver.this;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface intf = device.getInterface(i);
                if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && control == null) {
                    control = intf;
                }
                for (int e = 0; e < intf.getEndpointCount(); e++) {
                    UsbEndpoint ep = intf.getEndpoint(e);
                    if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && in == null && ep.getDirection() == UsbConstants.USB_DIR_IN) {
                        in = ep;
                        connection.claimInterface(intf, true);
                    } else if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && out == null && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                        out = ep;
                    }
                }
            }
            if (in == null || out == null) {
                throw new IOException("no bulk endpoints");
            }
            this.connection = connection;
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            if (connection == null) {
                throw new IOException("not open");
            }
            byte stop = (byte) (stopBits == 3 ? 1 : stopBits == 2 ? 2 : 0); // 3: 1.5 stop bits
            byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24), stop, (byte) parity, (byte) dataBits};
            int index = control == null ? 0 : control.getId();
            if (connection.controlTransfer(0x21, 0x20, 0, index, coding, coding.length, 5000) < 0) {
                throw new IOException("SET_LINE_CODING failed");
            }
        }

        @Override
        public void write(byte[] src, int timeout) throws IOException {
            if (connection == null) {
                throw new IOException("not open");
            }
            for (int off = 0; off < src.length; ) {
                byte[] chunk = java.util.Arrays.copyOfRange(src, off, Math.min(src.length, off + out.getMaxPacketSize()));
                int n = connection.bulkTransfer(out, chunk, chunk.length, timeout);
                if (n <= 0) {
                    throw new IOException("write failed after " + off + " bytes");
                }
                off += n;
            }
        }

        @Override
        public int read(byte[] dest, int timeout) throws IOException {
            if (connection == null) {
                throw new IOException("not open");
            }
            int n = connection.bulkTransfer(in, dest, dest.length, timeout);
            return Math.max(n, 0);
        }

        @Override
        public void close() throws IOException {
            UsbDeviceConnection c = connection;
            connection = null;
            if (c == null) {
                throw new IOException("already closed");
            }
            c.close();
        }
    }
}
