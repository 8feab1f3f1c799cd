/*
 * Drives a USB serial device through the usb-serial-for-android library. The constructor builds an
 * optional vendor/product probe table and registers a broadcast receiver. open() finds the first
 * attached device a prober accepts, gets USB permission and opens one of its ports. read() and
 * write() then move bytes while opened is true. The receiver shares permissionState with open()
 * and closes the port when the owned device is detached. Any I/O failure in read or write calls
 * close(), so open() must run again before further transfers, and release() undoes the
 * constructor's registration.
 */
package app.terminal;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.util.Pair;

import com.torrovik.cardterminal.hal.BasePinPad;

import com.hoho.android.usbserial.driver.CdcAcmSerialDriver;
import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public class UsbTerminal {
    /**
     * Checked by logMessage on every call; false silences all three levels, and being static it
     * applies to every instance at once.
     */
    public static boolean logEnabled = true;
    /**
     * Maps each supported driver kind to the library driver class that the probe table
     * instantiates for a matching device.
     */
    public enum DriverType {
        CdcAcm(CdcAcmSerialDriver.class);

        public Class<? extends UsbSerialDriver> driverClass;
        DriverType(Class<? extends UsbSerialDriver> driverClass) {
            this.driverClass = driverClass;
        }
        /**
         * Builds a new array on each call, so a caller may change it without affecting other
         * callers.
         */
        public static DriverType[] getAll() {
            return new DriverType[]   {CdcAcm };
        }

        public static Class getDriverClass(DriverType deviceType) {
            return deviceType.driverClass;
        }
    }

    /**
     * Selects which android.util.Log method logMessage uses; ERROR, and a null level, go to Log.e.
     */
    public enum LogLevel {
        INFO,      // 信息
        WARM,      // 警示
        ERROR;     // 错误
        public static LogLevel[] getAll() {
            return new LogLevel[]   {INFO, WARM, ERROR };
        }
    }

    /**
     * Tracks the USB permission handshake: open() moves Unknown to Requested, the receiver sets
     * Granted or Denied, and close() resets it to Unknown.
     */
    public enum PermissionState {
        Unknown,
        Requested,
        Granted,
        Denied;
        public static PermissionState[] getAll() {
            return new PermissionState[]   {Unknown, Requested, Granted, Denied };
        }
    }
    public final static String LOG_TAG = "USBDevice";
    private static final String INTENT_ACTION_GRANT_USB = "com.hoho.android.usbserial.GRANT_USB";
    public Context context;
    /**
     * Null unless the constructor got a non-empty custom table; open() then falls back to the
     * library's default prober.
     */
    public UsbSerialProber prober;
    /**
     * Assigned by open() before the connection is known to work, and set to null by close() when
     * the port closes without error.
     */
    public UsbSerialPort port;
    public PermissionState permissionState = PermissionState.Unknown;
    public int portNumber = 0;
    public BroadcastReceiver receiver;
    /**
     * Becomes true only after port.open and setParameters succeed; read, write, setBaudRate and
     * isOwnDevice refuse to act while it is false.
     */
    public boolean opened = false;

    /**
     * Each key of customTable is a (vendorId, productId) pair whose value picks the driver, so a
     * device reporting vendor 0x00FF and product 0x0001 matches only if that exact pair is a key.
     * A null or empty table leaves prober null. The receiver is registered here, so release() must
     * be called to unregister it.
     */
    public UsbTerminal(Context content, Map<Pair<Integer, Integer>, DriverType> customTable) {
        this.context = content;
        if (customTable != null && customTable.size() > 0) {
            ProbeTable probeTable = new ProbeTable();
            for (Pair<Integer, Integer> pair : customTable.keySet()) {
                int vendorId = pair.first;
                int productId = pair.second;
                DriverType deviceType = customTable.get(pair);
                probeTable.addProduct(vendorId, productId, UsbTerminal.DriverType.getDriverClass(deviceType));
            }
            prober = new UsbSerialProber(probeTable);
        }
        if (this.context == null) {
            throw new RuntimeException("content is null");
        }
        createReceiver();
        registerReceiver();
    }

    public static void setPermissionState(UsbTerminal usbTerminal, PermissionState permissionState) {
        usbTerminal.permissionState = permissionState;
    }

    public static void log(LogLevel level, String infoMsg) {
        logMessage(level, infoMsg);
    }

    public static void logMessage(LogLevel level, String infoMsg) {
        if (!logEnabled){
            return;
        }
        if (level == LogLevel.INFO) {
            Log.i(LOG_TAG , infoMsg);
        } else if (level == LogLevel.WARM) {
            Log.w(LOG_TAG , infoMsg);
        } else {
            Log.e( LOG_TAG, infoMsg);
        }
    }

    /*
        返回值：
        return <=  0 : 通信异常，通信失败
        return > 0 : 实际接收数据的长度
     */
    public int read(byte[] recvBuffer, int length) {
        // Checks run in order: not opened gives -1, bad arguments give -2, and an IOException
        // gives -3 after closing the port; otherwise the library's byte count is returned, which
        // can be 0 when nothing arrives within the 100 ms timeout.
        if (!opened) {
            logMessage(LogLevel.ERROR ,"is not opened , recv failed");
            return -1;
        }

        // length must be positive and fit in recvBuffer; for example, length 16 with a 10-byte
        // buffer returns -2.
        if (length <= 0 || recvBuffer == null || recvBuffer.length < length) {
            logMessage(LogLevel.ERROR , "recv param is error");
            return -2;
        }

        try {
            // A scratch array of exactly length bytes caps the read at length, and only the first
            // readLen bytes are copied into recvBuffer.
            byte[] temp = new byte[length];
            int readLen = port.read(temp, 100);
            if (readLen > 0) {
                System.arraycopy(temp, 0, recvBuffer, 0, readLen);
            }
            return readLen;

        } catch (IOException e) {
            logMessage(LogLevel.ERROR , "connection lost: " + e.getMessage());
            // After this, opened is false, so later reads return -1 until open() succeeds again.
            close();
            return -3;
        }
    }


    /**
     * Listens for attach, detach and the grant action that open() puts in its permission
     * PendingIntent; does nothing if createReceiver has not run.
     */
    public void registerReceiver() {
        if (context != null && receiver != null){
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            intentFilter.addAction(INTENT_ACTION_GRANT_USB);
            context.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Only logs when the port is not open or rejects the settings; nothing is returned to the
     * caller.
     */
    public void setBaudRate(int baudRate, int dataBit, int parity,int stopBit){

        if (!opened) {
            logMessage(LogLevel.ERROR , "is not opened , can't set baud");
            return;
        }
        try {
            // The library signature takes stop bits before parity, so the arguments are reordered
            // from this method's (dataBit, parity, stopBit) order.
            port.setParameters(baudRate, dataBit, stopBit, parity);
        } catch (IOException e) {
            logMessage(LogLevel.ERROR , "set baud failed: " + e.getMessage());
        }
    }

    /**
     * The callback gets true when already open or on success, and false for no matching device, a
     * bad port index, no connection or an open failure. On the first permission request it returns
     * without calling the callback, and the caller must call open again once the grant broadcast
     * has set permissionState.
     */
    public void open(int portNumber, BasePinPad.OpenPortCallback callback) throws Exception {
        if (opened){
            logMessage(LogLevel.INFO, "is opened, continue");
            callback.onOpen(true);
            return;
        }
        this.portNumber = portNumber;
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbSerialDriver driver = null;

        for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            logMessage(LogLevel.INFO, "find usb " +
                    String.format(Locale.US, "Vendor %04X, Product %04X",
                            usbDevice.getVendorId(), usbDevice.getProductId())
            );
            // Chosen per device inside the loop, so the default prober is used whenever no custom
            // table was given; the first device any driver matches wins.
            UsbSerialProber activeProber = prober;
            if (activeProber == null) {
                activeProber = UsbSerialProber.getDefaultProber();
            }
            driver = activeProber.probeDevice(usbDevice);
            if (driver != null) {
                logMessage(LogLevel.INFO, "find the right usb devices");
                break;
            }
        }

        if (driver == null) {
            logMessage(LogLevel.INFO, "can't find the right devices");
            callback.onOpen(false);
            return;
        }
        // Ports are indexed from zero: a driver with 1 port accepts only portNumber 0, and
        // portNumber 1 fails because 1 <= 1.
        if (driver.getPorts().size() <= portNumber) {
            logMessage(LogLevel.INFO, "usb devices port too big [" + driver.getPorts().size() + ";" + portNumber + "]");
            callback.onOpen(false);
            return;
        }
        port = driver.getPorts().get(portNumber);
        final UsbDeviceConnection usbConnection = usbManager.openDevice(driver.getDevice());
        // First attempt only: with no connection, state Unknown and no permission, the system
        // permission request is made and the method returns; the receiver later records the
        // answer.
        if(usbConnection == null && permissionState == PermissionState.Unknown && !usbManager.hasPermission(driver.getDevice())) {
            setPermissionState(this, PermissionState.Requested);
            PendingIntent usbPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(INTENT_ACTION_GRANT_USB), 0);
            usbManager.requestPermission(driver.getDevice(), usbPermissionIntent);
            return;
        }
        // Reached when a request was already made, or permission exists but opening still failed;
        // it asks again, logs which case applies and reports false.
        if(usbConnection == null) {
            setPermissionState(this, PermissionState.Requested);
            PendingIntent usbPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(INTENT_ACTION_GRANT_USB), 0);
            usbManager.requestPermission(driver.getDevice(), usbPermissionIntent);
            if (!usbManager.hasPermission(driver.getDevice()))
                logMessage(LogLevel.INFO, "connection failed: permission denied");
            else
                logMessage(LogLevel.INFO, "connection failed: open failed");
            callback.onOpen(false);
            return;
        }

        try {
            port.open(usbConnection);
            // Fixed defaults of 38400 baud, 8 data bits, 1 stop bit and parity 0 (none in the
            // library's constants); setBaudRate can change them after opening.
            port.setParameters(38400, 8, 1, 0);
            logMessage(LogLevel.INFO, "open success");
            opened = true;
            callback.onOpen(true);
        } catch (Exception e) {
            logMessage(LogLevel.INFO, "e = " + Log.getStackTraceString(e) );
            callback.onOpen(false);
            // close() here also clears port and resets permissionState to Unknown.
            close();
        }
    }

    /**
     * Matches on the device id the system assigns, so it returns false after close() has run or
     * for any other attached device.
     */
    public boolean isOwnDevice(UsbDevice usbDevice) {
        if (opened && usbDevice != null){
            if (port.getDriver().getDevice().getDeviceId() == usbDevice.getDeviceId()){
                return true;
            }
        }
        return false;
    }

    /*
       return 0  : success
       return -1 : can't operate
       return -2 : params error
       return -4 : fatal error
    */
    public int write(byte[] sendBuffer, int length) {
        if (!opened) {
            logMessage(LogLevel.ERROR , "is not opened , send failed");
            return -1;
        }

        if (length <= 0 || sendBuffer == null || sendBuffer.length < length) {
            logMessage(LogLevel.ERROR , "send param is error");
            return -2;
        }

        try {
            // Only the first length bytes are copied and sent with a 2000 ms timeout; any
            // exception, not only IOException, closes the port and yields -4.
            byte[] temp = new byte[length];
            System.arraycopy(sendBuffer, 0, temp, 0, length);
            port.write(temp,2000);
        } catch (Exception e) {
            logMessage(LogLevel.ERROR , "send error ==> " + e.getMessage());
            close();
            return -4;
        }
        return 0;
    }


    public void close() {
        // opened is cleared first, so the transfer methods and isOwnDevice stop using the port
        // even if port.close throws; an IOException from close is ignored, and port then keeps its
        // reference.
        opened = false;
        try {
            if (port != null) {
                port.close();
                port = null;
            }
        } catch (IOException ignored) {}
        logMessage(LogLevel.INFO , "closed");
        // Resetting to Unknown lets the next open() start a fresh permission request.
        setPermissionState(this, PermissionState.Unknown);
    }

    public void createReceiver() {
        // Creates the receiver only once, so repeated calls keep the instance already registered.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    logMessage(LogLevel.INFO , "TerminalFragment 接收到广播 ====> " + intent.getAction());
                    if(intent.getAction().equals(INTENT_ACTION_GRANT_USB)) {
                        // The grant result arrives as EXTRA_PERMISSION_GRANTED; a missing extra
                        // counts as Denied.
                        setPermissionState(UsbTerminal.this, intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) ? PermissionState.Granted : PermissionState.Denied);
                    } else if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                        // Attach broadcasts are handled the same way, so an attach intent without
                        // that extra sets Denied.
                        setPermissionState(UsbTerminal.this, intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) ? PermissionState.Granted : PermissionState.Denied);
                    } else if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)){
                        UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                        // Only the detach of the device behind the open port closes it; other
                        // devices are ignored.
                        if (isOwnDevice(device)){
                            close();
                        }
                    }

                }
            };
        }
    }

    // 释放资源
    public void release(){
        // Closes first, then unregisters the receiver registered in the constructor; Context
        // rejects unregistering a receiver twice, so call this once.
        close();
        context.unregisterReceiver(receiver);
    }
}
