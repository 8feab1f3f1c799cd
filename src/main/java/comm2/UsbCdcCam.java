/*
 * Finds the attached USB device with the configured vendor and product ids, gets permission to use
 * it, opens it as a serial port and buffers the bytes it sends. init must run first: it stores the
 * Context, scans attached devices to record the matching device id and port index, and registers
 * the permission receiver. connect then looks that device up again, probes a driver, waits for
 * permission if needed and opens the port. Incoming bytes arrive on the SerialInputOutputManager
 * thread through onNewData, go into a shared queue, and read drains that queue on the caller's
 * thread.
 */
package comm2;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import app.usb.UsbSerialPortThread;
import app.serial.AbstractSerialPort;
import com.mf.mpos.message.comm.usbserviceport.UsbSerialPortDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

import com.hoho.android.usbserial.driver.CdcAcmSerialDriver;
import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

/**
 * Talks to one USB device matching VENDOR_ID and PRODUCT_ID. It asks for permission, opens the
 * port at BAUD_RATE and queues received bytes for read(). enqueue and onError are the
 * SerialInputOutputManager.Listener callbacks.
 */
public class UsbCdcCam implements SerialPort2, SerialInputOutputManager.Listener{
    public final String TAG = "CommUsbCdcCam";

    public Context context;

    /**
     * Action of the broadcast that the PendingIntent in connect sends back after the permission
     * dialog; the receiver registered in init reacts only to this action.
     */
    public static final String ACTION_GRANT_USB = "com.bjw.ComAssistant.GRANT_USB";
    public static final int WRITE_TIMEOUT_MS = 2000;
    public static final int READ_TIMEOUT_MS = 2000;
    public static UsbSerialPortDevice port;

    /**
     * scanDevices uses these ids to pick the device, and ProfileFactory maps them to
     * CdcAcmSerialDriver, so this device can still be driven when the default prober returns null
     * for it.
     */
    public static int VENDOR_ID = 0x15B0;
    public static int PRODUCT_ID = 0xA500;
    public static int BAUD_RATE = 115200;


    public UsbSerialPortThread settings;

    public static UsbSerialPortDevice getPort() {
        return port;
    }

    // usb serial connect state
    public enum ConnectState {Unknown, Requested, Granted, Denied}

    /**
     * Set to Requested before a permission request, to Granted or Denied by the receiver, and back
     * to Unknown by disconnect.
     */
    public ConnectState state = ConnectState.Unknown;
    public boolean opened = false;
    public boolean connected = false;
    /**
     * When false, openConnection starts no SerialInputOutputManager, so nothing fills buffer and
     * read returns 0.
     */
    public boolean autoPoll = true;

    /**
     * Set by scanDevices and read by connect; both stay 0 when no attached device matched.
     */
    public int deviceId, interfaceIndex; // matched device id and port index

    public BroadcastReceiver permissionReceiver;
    /**
     * Created with a count of 1 for each permission request; connect waits on it and the receiver
     * counts it down.
     */
    public CountDownLatch permissionLatch;
    /**
     * Written by the I/O manager thread and drained by read on another thread, which is why a
     * concurrent queue is used.
     */
    public ConcurrentLinkedQueue<Byte> buffer = new ConcurrentLinkedQueue<>();

    public UsbSerialPort serialDevice;
    public SerialInputOutputManager reader;
    public AbstractSerialPort parser;
    public final ArrayList<DeviceEntry> devices = new ArrayList<>();

    /**
     * Copies the slice into a new array because the driver takes a whole array, so offset 3 and
     * count 2 send buffer[3] and buffer[4]. An IOException is rethrown unchecked, and the method
     * returns count.
     */
    @Override
    public int write(byte[] buffer, int offset, int count) {
        byte[] data = new byte[count];
        for (int i = 0; i < count; i++) {
            data[i] = buffer[offset + i];
        }
        try {
            serialDevice.write(data, 2000);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return count;
    }

    /**
     * Runs on the I/O manager thread for each received chunk and appends its bytes to the queue in
     * arrival order.
     */
    @Override
    public void onNewData(byte[] buffer) {
        for (byte data : buffer) {
            this.buffer.add(data);
        }

    }

    /**
     * Adds one entry per port of each recognised device, and a single entry at index 0 with a null
     * driver for any other device. If several entries match the ids, the last one wins: for a
     * matching two-port device, interfaceIndex ends as 1.
     */
    private void scanDevices(){
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbSerialProber profiles = UsbSerialProber.getDefaultProber();
        UsbSerialProber customProfiles = ProfileFactory.createProfile();

        devices.clear();
        UsbSerialDriver profile;

        for (UsbDevice dev : usbManager.getDeviceList().values()) {
            profile = profiles.probeDevice(dev); // check known devices first

            if (profile == null)
                profile = customProfiles.probeDevice(dev); // then check the related vendor devices

            if (profile != null) {
                for (int idx = 0; idx < profile.getPorts().size(); idx++)
                    devices.add(new DeviceEntry(dev, idx, profile));
            } else {
                devices.add(new DeviceEntry(dev, 0, null));
            }
        }

        if (devices.size() > 0) {
            for (int h = 0; h < devices.size(); h++) {
                // So sánh trực tiếp VID và PID
                boolean isVidPidMatch = (devices.get(h).device.getVendorId() == VENDOR_ID &&
                        devices.get(h).device.getProductId() == PRODUCT_ID);

                if (isVidPidMatch) {
                    deviceId = devices.get(h).device.getDeviceId();
                    interfaceIndex = devices.get(h).interfaceIndex;
                }
            }
        }
    }

    /**
     * The RECEIVER_NOT_EXPORTED overload exists only from API 33, which is why the registration is
     * split by SDK version.
     */
    private void registerGrantReceiver() {

        permissionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ACTION_GRANT_USB.equals(intent.getAction())) {
                    // A missing permission extra counts as a denial.
                    state = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) ? ConnectState.Granted : ConnectState.Denied;
                    permissionLatch.countDown();
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(permissionReceiver, new IntentFilter(ACTION_GRANT_USB), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(permissionReceiver, new IntentFilter(ACTION_GRANT_USB));
        }

    }
    @Override
    public boolean connect(String portName){
        Log.d(TAG, "------connect------");
        UsbDevice device = null;
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        for (UsbDevice dev : usbManager.getDeviceList().values()) {
            if (dev.getDeviceId() == deviceId)
                device = dev;
        }

        if (device == null) {
            return false;
        }

        UsbSerialDriver profile = UsbSerialProber.getDefaultProber().probeDevice(device);

        if (profile == null)
            profile = ProfileFactory.createProfile().probeDevice(device);

        if(profile != null && profile .getPorts().size() >= interfaceIndex) {
            serialDevice = profile.getPorts().get(interfaceIndex);
        }else{
            return false;
        }

        if (usbManager.hasPermission(profile.getDevice())) {
            Log.d(TAG, "has permission usbConnection");

            UsbDeviceConnection usbConnection = usbManager.openDevice(profile.getDevice());
            Log.d(TAG, "usbConnection: "+usbConnection);

            // start open connection
            boolean openResult = openConnection(usbConnection);
            Log.d(TAG, "startOpenConnection: "+openResult);
            return openResult;
        }
        permissionLatch = new CountDownLatch(1);
        state = ConnectState.Requested;
        Intent intent = new Intent(ACTION_GRANT_USB);
        // Targeting this package makes the broadcast explicit, so the receiver registered as not
        // exported still gets it.
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent;
        int flags = 0;
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, flags);

        usbManager.requestPermission( profile.getDevice(), pendingIntent);
        Log.d(TAG, "requestPermission");
        try {
            permissionLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Permission is checked again instead of reading state, so an interrupted wait without a
        // grant still ends in false.
        if (usbManager.hasPermission(profile.getDevice())) {

            Log.d(TAG, "has permission");

            // start open connection
            UsbDeviceConnection usbConnection = usbManager.openDevice(profile.getDevice());
            boolean openResult = openConnection(usbConnection);

            Log.d(TAG, "startOpenConnection: "+openResult);
            return openResult;
        }
        Log.d(TAG, "Have not permission");
        return false;
    }

    @Override
    public boolean isOpen() {
        // connected becomes true only at the end of a successful openConnection and false in
        // disconnect.
        if(connected){
            return true;
        }
        return false;
    }

    @Override
    public void clearBuffer() {
        if (buffer != null) {
            buffer.clear();
        }
    }

    @Override
    public void init(Context con) {
        this.context = con;
        scanDevices();
        registerGrantReceiver();
    }

    /**
     * An error on the I/O manager thread tears the connection down, so isOpen then reports false.
     */
    @Override
    public void onRunError(Exception e) {
        disconnect();
    }

    /**
     * One entry per port of a device; profile is null when neither prober recognised the device.
     */
    public static class DeviceEntry {
        public UsbDevice device;
        public int interfaceIndex;
        public UsbSerialDriver profile;

        public DeviceEntry(UsbDevice device, int interfaceIndex, UsbSerialDriver profile) {
            this.device = device;
            this.interfaceIndex = interfaceIndex;
            this.profile = profile;
        }
    }

    /**
     * Builds a prober whose table holds only the configured ids mapped to CDC ACM. It reads the
     * static ids each time it is called, so changing them before init or connect changes which
     * device matches.
     */
    public static class ProfileFactory {
        public static UsbSerialProber createProfile() {
            ProbeTable builder = new ProbeTable();
            builder.addProduct(VENDOR_ID, PRODUCT_ID, CdcAcmSerialDriver.class);
            return new UsbSerialProber(builder);
        }
    }

    /**
     * Opens the port at BAUD_RATE with 8 data bits, 1 stop bit and parity 0. A driver that cannot
     * set parameters throws UnsupportedOperationException, which is logged and ignored, and the
     * port is still used. Bytes left from an earlier session are cleared before connected is set.
     * Any other exception runs disconnect and returns false.
     */
    public final boolean openConnection(UsbDeviceConnection usbConnection){
        try {
            serialDevice.open(usbConnection);

            try {
                serialDevice.setParameters(BAUD_RATE, 8, 1, 0);
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            }

            if (autoPoll) {
                reader = new SerialInputOutputManager(serialDevice, this);
                reader.start();
            }
            buffer.clear();
            connected = true;
            return true;
        } catch (Exception e) {
            disconnect();
            return false;
        }
    }

    @Override
    public void close() {
        if (connected)
            disconnect();
        context.unregisterReceiver(permissionReceiver);
    }

    @Override
    public void disconnect() {
        connected = false;

        if (reader != null) {
            reader.setListener(null);
            reader.stop();
        }
        reader = null;
        state = ConnectState.Unknown;

        try {
            if (serialDevice != null) serialDevice.close();
        } catch (IOException ignored) {
        }
        serialDevice = null;

    }

    @Override
    public int available() {
        // ConcurrentLinkedQueue.size walks the whole queue, so the cost grows with the number of
        // buffered bytes.
        return buffer != null ? buffer.size() : 0;
    }

    @Override
    public int read(byte[] data, int off, int len) {
        int i = 0;
        while (i < len && !buffer.isEmpty()) {
            synchronized (buffer) {
                Byte b = buffer.poll();
                if (b == null) break;
                data[i + off] = b;
                i++;
            }
        }
        return i;
    }
}
