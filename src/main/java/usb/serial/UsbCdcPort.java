/*
 * Opens a USB serial device through the usb-serial driver library and carries bytes both ways.
 * open looks for a driver whose device has the configured vendor and product id; if none matches,
 * it probes for that id as a CDC-ACM device. It then opens a connection, sets the line parameters
 * and starts a SerialInputOutputManager on a single-thread executor. The manager's listener hands
 * each received chunk to the DataCallback when one is set, and otherwise appends it to a 4096-byte
 * buffer that read and drainBuffer consume under the object's lock. write and sendBytes send
 * straight to the port, and close stops the reader before closing the port.
 */
package usb.serial;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.hoho.android.usbserial.driver.CdcAcmSerialDriver;
import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.HexDump;
import com.hoho.android.usbserial.util.SerialInputOutputManager;
import util.HexUtil;
import util3.Logger;

public class UsbCdcPort implements UsbSerialPort {
    public static final String TAG = "usbcdc";
    /**
     * Holds data received while no callback is set. Only the first bufferLength bytes are valid,
     * and after construction the array and the length change only while this object's lock is
     * held.
     */
    public volatile byte[] buffer;
    public volatile int bufferLength;
    public Context context;
    public SerialInputOutputManager ioManager;
    /**
     * When non-null, received data goes here and the buffer stays untouched. open sets this field,
     * so passing a null listener switches to buffered mode.
     */
    public DataCallback listener;
    public com.hoho.android.usbserial.driver.UsbSerialPort port;
    public UsbManager usbManager;
    // Forwards incoming data to the callback, or buffers it when no callback is set
    public final SerialInputOutputManager.Listener ioListener = new SerialInputOutputManager.Listener() {
        @Override
        public void onNewData(byte[] data) {
            Log.d(TAG, "new data = " + HexUtil.toHexString(data));
            // The field is read once into a local, so a concurrent change cannot turn it null
            // between the check and the call.
            DataCallback dataCallback = listener;
            if (dataCallback != null) {
                dataCallback.onData(data);
                return;
            }
            // Locks the outer object so an append cannot interleave with read, drainBuffer or
            // clearBuffer.
            synchronized (UsbCdcPort.this) {
            byte[] target = buffer;
            int offset = bufferLength;
            // Copies only what fits. Example: with 4000 bytes buffered, a 200-byte chunk gives
            // count 96, so 96 bytes are kept and 104 are dropped with a warning.
            int count = Math.min(data.length, target.length - offset);
            // A full buffer gives count 0 and the whole chunk is discarded. An empty chunk also
            // ends here.
            if (count <= 0) {
                Log.w(TAG, "buffer full, dropped " + data.length + " bytes");
                return;
            }
            if (count < data.length) {
                Log.w(TAG, "buffer full, dropped " + (data.length - count) + " bytes");
            }
            System.arraycopy(data, 0, target, offset, count);
            bufferLength = offset + count;
            }
        }

        @Override
        public void onRunError(Exception e) {
            Log.d(TAG, "Runner stopped.");
        }
    };
    /**
     * The reader runs on this single thread; restartIo stops the previous manager before it
     * submits a new one.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * port starts as null, so write and sendBytes return -1 until an open succeeds.
     */
    public UsbCdcPort(Context context) {
        this.port = null;
        this.buffer = new byte[4096];
        this.bufferLength = 0;
        this.context = context;
    }

    /**
     * Returns -2 for a null config. Returns -1 if no device is found or the device cannot be
     * opened or configured. Returns 0 on success, with the reader running.
     */
    @Override
    public int open(LineConfig config, DataCallback listener) {
        if (config == null) {
            return -2;
        }
        // The callback is stored before the device search, so it replaces the previous one even if
        // this open fails.
        this.listener = listener;
        this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        int vendorId = config.getVendorId();
        int productId = config.getProductId();
        Log.e(TAG, "open input :vid = " + config.getVendorId() + "  pid = " + config.getProductId());
        // The default prober recognises only devices listed in its built-in table.
        List<UsbSerialDriver> usbSerialDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(this.usbManager);
        Logger.debug("usbSerialDrivers.size:{}", usbSerialDrivers.size());
        boolean exist = false;
        if (usbSerialDrivers.isEmpty()) {
            Logger.debug("未找到任何USB设备，需要增加USB设备");
        } else {
            Logger.debug("遍历找到的USB设备，对比是否有需要的VID和PID");
            for (UsbSerialDriver usbSerialDriver : usbSerialDrivers) {
                // This loop only checks whether the wanted id is among the recognised devices; the
                // port is chosen further down.
                if (usbSerialDriver.getDevice().getVendorId() == config.getVendorId() && usbSerialDriver.getDevice().getProductId() == config.getProductId()) {
                    exist = true;
                    break;
                }
            }
            if (exist) {
                Logger.debug("找到匹配USB设备, 不需要增加USB设备");
            }
        }
        // Register the configured VID/PID as a CDC device when no matching driver was found
        if (!exist) {
            Logger.debug("没有匹配的USB设备，添加USB设备");
            ProbeTable probeTable = new ProbeTable();
            probeTable.addProduct(vendorId, productId, CdcAcmSerialDriver.class);
            UsbSerialProber prober = new UsbSerialProber(probeTable);
            // Replaces the driver list, so from here on the configured id is the only device that
            // can be found, and it is treated as CDC-ACM.
            usbSerialDrivers = prober.findAllDrivers(this.usbManager);
            Logger.info("add usb cdc device ");
        }
        Logger.debug("再次 usbSerialDrivers.size:{}", usbSerialDrivers.size());
        if (usbSerialDrivers.isEmpty()) {
            Log.e(TAG, "find device failed");
            return -1;
        }
        List<com.hoho.android.usbserial.driver.UsbSerialPort> result = new ArrayList<>();
        for (UsbSerialDriver driver : usbSerialDrivers) {
            Logger.debug("driver vid:{} pid:{}", driver.getDevice().getVendorId(), driver.getDevice().getProductId());
            List<com.hoho.android.usbserial.driver.UsbSerialPort> driverPorts = driver.getPorts();
            Log.d(TAG, String.format("**** %s: %s port%s", driver, driverPorts.size(), driverPorts.size() == 1 ? "" : "s"));
            result.addAll(driverPorts);
        }
        for (com.hoho.android.usbserial.driver.UsbSerialPort usbSerialPort : result) {
            UsbDevice usbDevice = usbSerialPort.getDriver().getDevice();
            Log.e(TAG, "usb debice:vid = " + usbDevice.getVendorId() + "  pid = " + usbDevice.getProductId());
            // Both ids 0 act as a wildcard: the first port in driver order is taken.
            if (vendorId == 0 && productId == 0) {
                Log.e(TAG, "vid = " + HexDump.toHexString((short) usbDevice.getVendorId()) + "  pid = " + HexDump.toHexString((short) usbDevice.getProductId()));
                this.port = usbSerialPort;
                break;
            } else if (usbDevice.getVendorId() == vendorId && usbDevice.getProductId() == productId) {
                this.port = usbSerialPort;
                break;
            }
        }
        com.hoho.android.usbserial.driver.UsbSerialPort selectedPort = this.port;
        // A null port here means no port matched the ids.
        if (selectedPort == null) {
            Log.e(TAG, "no device: ");
            return -1;
        }
        Log.e(TAG, "mUsbPort :" + this.port.getDriver().getDevice());
        // openDevice returns null when the device cannot be opened; the port is then cleared so
        // later writes return -1.
        UsbDeviceConnection connection = this.usbManager.openDevice(this.port.getDriver().getDevice());
        if (connection == null) {
            this.port = null;
            Log.e(TAG, "connect device failed");
            return -1;
        }
        try {
            this.port.open(connection);
            // The library call takes baud, data bits, stop bits and parity, in that order.
            this.port.setParameters(config.getBaudRate(), config.getDataBits(), config.getStopBits(), config.getParity());
            // The reader starts only after the port is open and configured, and it replaces any
            // reader left from an earlier open.
            restartIo();
            return 0;
        } catch (IOException e) {
            Log.e(TAG, "Error setting up device: " + e.getMessage(), e);
            try {
                // Closing is best effort: a second failure is ignored, and the method still clears
                // the port and returns -1.
                this.port.close();
            } catch (IOException ignored) {
            }
            this.port = null;
            Log.e(TAG, "Opening device failed");
            return -1;
        }
    }

    /**
     * Follows the same steps as open but takes the settings as arguments and leaves the callback
     * unchanged. It probes for the id as CDC-ACM only when the default prober finds no drivers at
     * all, not merely when none matches.
     */
    public int openWithParams(int vendorId, int productId, int baudRate, int dataBits, int stopBits, int parity) {
        this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        Log.e(TAG, "open input :vid = " + vendorId + "  pid = " + productId);
        List<UsbSerialDriver> usbSerialDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(this.usbManager);
        if (usbSerialDrivers.isEmpty()) {
            ProbeTable probeTable = new ProbeTable();
            probeTable.addProduct(vendorId, productId, CdcAcmSerialDriver.class);
            usbSerialDrivers = new UsbSerialProber(probeTable).findAllDrivers(this.usbManager);
            Log.e(TAG, "add usb cdc device");
        }
        if (usbSerialDrivers.isEmpty()) {
            Log.e(TAG, "find device failed");
            return -1;
        }
        List<com.hoho.android.usbserial.driver.UsbSerialPort> ports = new ArrayList<>();
        for (UsbSerialDriver driver : usbSerialDrivers) {
            List<com.hoho.android.usbserial.driver.UsbSerialPort> driverPorts = driver.getPorts();
            Log.d(TAG, String.format("**** %s: %s port%s", driver, driverPorts.size(), driverPorts.size() == 1 ? "" : "s"));
            ports.addAll(driverPorts);
        }
        for (com.hoho.android.usbserial.driver.UsbSerialPort usbSerialPort : ports) {
            UsbDevice usbDevice = usbSerialPort.getDriver().getDevice();
            Log.e(TAG, "usb debice:vid = " + usbDevice.getVendorId() + "  pid = " + usbDevice.getProductId());
            if (vendorId == 0 && productId == 0) {
                Log.e(TAG, "vid = " + HexDump.toHexString((short) usbDevice.getVendorId()) + "  pid = " + HexDump.toHexString((short) usbDevice.getProductId()));
                this.port = usbSerialPort;
                break;
            } else if (usbDevice.getVendorId() == vendorId && usbDevice.getProductId() == productId) {
                this.port = usbSerialPort;
                break;
            }
        }
        com.hoho.android.usbserial.driver.UsbSerialPort selectedPort = this.port;
        if (selectedPort == null) {
            Log.e(TAG, "no device: ");
            return -1;
        }
        Log.e(TAG, "mUsbPort :" + this.port.getDriver().getDevice());
        UsbDeviceConnection connection = this.usbManager.openDevice(this.port.getDriver().getDevice());
        if (connection == null) {
            this.port = null;
            Log.e(TAG, "connect device failed");
            return -1;
        }
        try {
            this.port.open(connection);
            this.port.setParameters(baudRate, dataBits, stopBits, parity);
            restartIo();
            return 0;
        } catch (IOException e) {
            Log.e(TAG, "Error setting up device: " + e.getMessage(), e);
            try {
                this.port.close();
            } catch (IOException ignored) {
            }
            this.port = null;
            Log.e(TAG, "Opening device failed");
            return -1;
        }
    }

    @Override
    public int close() {
        // Stops the reader first so it does not keep reading from a port that is being closed.
        stopIoManager();
        Log.d(TAG, "usb close");
        com.hoho.android.usbserial.driver.UsbSerialPort usbSerialPort = this.port;
        if (usbSerialPort != null) {
            try {
                usbSerialPort.close();
            } catch (IOException ignored) {
            }
            this.port = null;
        }
        // Returns 0 even when there was no port or the close failed.
        return 0;
    }

    // Returns the number of bytes copied
    @Override
    public synchronized int read(byte[] buff, int length) {
        // An empty buffer returns -1, not 0, so callers must treat -1 as no data.
        if (this.bufferLength == 0) {
            return -1;
        }
        // Example: 300 buffered with length 100 copies 100, returns 100, and keeps the other 200
        // bytes for the next read.
        int rlen = Math.min(this.bufferLength, length);
        System.arraycopy(this.buffer, 0, buff, 0, rlen);
        // Shifts the unread tail to the front so the valid data always starts at index 0.
        System.arraycopy(this.buffer, rlen, this.buffer, 0, this.bufferLength - rlen);
        this.bufferLength -= rlen;
        return rlen;
    }
    @Override
    public synchronized void clearBuffer() {
        this.bufferLength = 0;
        // Replacing the array also discards its contents. The listener picks up the new array on
        // its next append because it reads the field under the same lock.
        this.buffer = new byte[4096];
    }
    /**
     * Stopping first leaves at most one reader on the port; with no port open this only stops the
     * reader.
     */
    public final void restartIo() {
        stopIoManager();
        startIoManager();
    }

    @Override
    public int write(byte[] buff, int timeout) {
        int closed = -1;
        com.hoho.android.usbserial.driver.UsbSerialPort usbSerialPort = this.port;
        if (usbSerialPort == null || buff == null) {
            return -1;
        }
        try {
            // Sends with a 1000 ms timeout. Returns 0 on success, and -1 for a missing port, null
            // data or a write error.
            usbSerialPort.write(buff, 1000);
            closed = 0;
        } catch (IOException e) {
            Log.e(TAG, "send error " + e.getMessage(), e);
        }
        return closed;
    }

    /**
     * Sends data the same way as write, without a timeout argument, and uses the same return
     * codes.
     */
    public int sendBytes(byte[] data) {
        int ret = -1;
        com.hoho.android.usbserial.driver.UsbSerialPort usbSerialPort = this.port;
        if (usbSerialPort == null || data == null) {
            return -1;
        }
        try {
            usbSerialPort.write(data, 1000);
            ret = 0;
        } catch (IOException e) {
            Log.e(TAG, "send error " + e.getMessage(), e);
        }
        return ret;
    }

    public final void startIoManager() {
        if (this.port != null) {
            Log.i(TAG, "Starting io manager ..");
            // Each start builds a new manager tied to the current port and listener, and the
            // executor runs its read loop on its single thread.
            this.ioManager = new SerialInputOutputManager(this.port, this.ioListener);
            this.executor.submit(this.ioManager);
        }
    }

    public final void stopIoManager() {
        if (this.ioManager != null) {
            Log.i(TAG, "Stopping io manager ..");
            // The field is cleared after stop so that a later start creates a new manager.
            this.ioManager.stop();
            this.ioManager = null;
        }
    }

    /**
     * Copies as many buffered bytes as fit in data, empties the buffer and returns the buffered
     * count. Example: 300 buffered into a 100-byte array copies 100 and returns 300, and the other
     * 200 are cleared.
     */
    public synchronized int drainBuffer(byte[] data) {
        if (this.bufferLength != 0) {
            int rlen = this.bufferLength;
            System.arraycopy(this.buffer, 0, data, 0, Math.min(rlen, data.length));
            this.bufferLength = 0;
            return rlen;
        }
        // Returns 0 when nothing is buffered, where read returns -1.
        return 0;
    }
}
