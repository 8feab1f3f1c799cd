package app.device2;

import android.content.Context;

import app.printer2.PrinterDriver;
import device.model.PrinterHandler;
import usb.serial.UsbSerialPort;

/**
 * Entry to the N5 device engine (the APIProxy of DeviceEngine's messages): one DeviceEngine per
 * process, made with the application context on first use, and short cuts to the drivers the HAL
 * classes take from it.
 */
public class PrinterManager {

    private static DeviceEngine deviceEngine;
    private static PrinterManager instance;

    public static synchronized DeviceApi getDeviceEngine(Context context) {
        if (deviceEngine == null) {
            deviceEngine = new DeviceEngine(context);
        }
        return deviceEngine;
    }

    public static synchronized PrinterManager getInstance(Context context) {
        getDeviceEngine(context);
        if (instance == null) {
            instance = new PrinterManager();
        }
        return instance;
    }

    public PrinterDriver getPrinterDriver() {
        return deviceEngine.getPrinter();
    }

    public UsbSerialPort getUsbSerial() {
        return deviceEngine.getSysModule();
    }

    public EmvConfig getDeviceInfo() {
        return deviceEngine.getDeviceInfo();
    }

    /** The serial port driver of a port number (0 the built-in port, 1 the USB one). */
    public PrinterHandler getSerialPortDriver(int devType) {
        return deviceEngine.getSlotHandler(devType);
    }
}
