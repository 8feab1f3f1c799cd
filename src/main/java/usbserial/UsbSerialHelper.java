/*
 * Wraps a USB serial device, found with the usb-serial-for-android prober, behind the Transport
 * interface. Port settings sit in static fields shared by every Transport. setConfig changes them,
 * and available() applies them when it opens a port. Each Transport from open keeps its own port
 * and connection. Before available() sets them, send and read return -1, and close releases both.
 */
package usbserial;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import comm.frame.Transport;
import app.util.HexUtil;
import util3.Logger;

public class UsbSerialHelper {
    /**
     * Defaults are 115200 baud, 8 data bits, 1 stop bit and no parity; they are read only when
     * available() opens a port, so a change reaches the next open, not a port already set up.
     */
    public static int baudRate = 115200;
    public static int dataBits = UsbSerialPort.DATABITS_8;
    public static int stopBits = UsbSerialPort.STOPBITS_1;
    public static int parity = UsbSerialPort.PARITY_NONE;

    public static int getBaudRate() {
        return baudRate;
    }

    /**
     * 返回 USB 串口通信接口；有多个设备时按 VID/PID 选择目标设备
     */
    public static Transport open(Context context, int vid, int pid) {
        // Nothing touches USB here; the device is chosen and opened only when available() runs.
        if (context == null) return null;
        return new Transport() {

            public UsbSerialPort port;
            public UsbDeviceConnection connection = null;

            @Override
            public void close() {
                // Returns early unless both are set, so a second close, or one before available(),
                // does nothing.
                if (connection == null || port == null) return;
                try {
                    port.close();
                    connection.close();
                } catch (IOException | NullPointerException e) {
                    Logger.log("commClose()' on a null object reference");
                }
                // Both are cleared even when closing failed, so the next available() starts
                // afresh.
                port = null;
                connection = null;
            }

            @Override
            public int available() {
                UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                if (usbManager != null) {
                    usbManager.getDeviceList();
                }
                ArrayList<UsbSerialDriver> availableDrivers = (ArrayList<UsbSerialDriver>) UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);
                Logger.log("availableDrivers size = {}", availableDrivers.size());
                if (availableDrivers.isEmpty()) return -1;

                // Driver 0 is the default: the VID/PID search runs only with two or more drivers,
                // so a lone device is used whatever its IDs, and with several and no match driver
                // 0 still wins.
                UsbSerialDriver driver = availableDrivers.get(0);
                UsbDevice device = driver.getDevice();

                // 看是不是设置的目标产品之一
                if (availableDrivers.size() > 1) {
                    for (int i = 0; i < availableDrivers.size(); i++) {
                        int currentPid = availableDrivers.get(i).getDevice().getProductId();
                        int currentVid = availableDrivers.get(i).getDevice().getVendorId();
                        Logger.log(String.format(Locale.US, "PID = %04X\uFF0C VID = %04X", currentPid, currentVid));
                        if (currentPid == pid && currentVid == vid) {
                            driver = availableDrivers.get(i);
                            device = driver.getDevice();
                            break;
                        }
                    }
                }
                // openDevice returns null when the device can't be opened, for instance without
                // USB permission.
                connection = usbManager.openDevice(device);
                if (connection == null) {
                    Logger.log("connection null");
                    return -1;
                }
                Logger.log("port size = {}", driver.getPorts().size());
                port = driver.getPorts().get(0);//一个设备可能多个端口
                try {
                    // setParameters needs an opened port, hence this order; a failure returns -1
                    // but leaves port and connection set, so close() can still release them.
                    port.open(connection);
                    port.setParameters(baudRate, dataBits, stopBits, parity);
                } catch (IOException | NullPointerException e) {
                    Logger.log("a null object reference");
                    return -1;
                }
                return 0;
            }

            @Override
            public void reset() {
                if (port == null) return;
                try {
                    // Purges both the read and write hardware buffers; drivers that can't purge
                    // throw UnsupportedOperationException, which is only logged.
                    port.purgeHwBuffers(true, true);
                } catch (IOException | NullPointerException | UnsupportedOperationException e) {
                    Logger.log("commClearBuffer()' on a null object reference");
                }
            }

            @Override
            public int send(byte[] bytes, int len) {
                try {
                    // Sends exactly len bytes, padding with zeros if len exceeds the array, and
                    // waits up to 1000 ms; success reports len as written.
                    port.write(Arrays.copyOf(bytes, len), 1000);
                } catch (IOException | NullPointerException e) {
                    Logger.log("commWrite(byte[], int)' on a null object reference");
                    return -1;
                }
                return len;
            }

            @Override
            public int read(byte[] bytes, int len) {
                int size;
                try {
                    // Reads into the whole array, whatever len is, waiting up to 100 ms; 0 means
                    // nothing arrived in time and is returned as is.
                    size = port.read(bytes, 100);
                    if (size > 0)
                        Logger.log("usb read ret = {} data = {}", size, HexUtil.bytesToHex(Arrays.copyOf(bytes, size)));
                } catch (IOException | NullPointerException e) {
                    Logger.log("commRead(byte[], int)' on a null object reference");
                    return -1;
                }
                return size;
            }
        };
    }

    /**
     * 设置串口参数，如 115200,8,1,0
     */
    public static void setConfig(int baudrate, int dataBits, int stopBits, int parity) {
        // Only stores the values; an open port keeps its old settings until available() runs
        // again.
        baudRate = baudrate;
        UsbSerialHelper.dataBits = dataBits;
        UsbSerialHelper.stopBits = stopBits;
        UsbSerialHelper.parity = parity;
    }

    public static int getDataBits() {
        return dataBits;
    }

    public static int getStopBits() {
        return stopBits;
    }

    public static int getParity() {
        return parity;
    }
}
