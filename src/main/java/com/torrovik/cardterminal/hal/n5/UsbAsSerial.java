/*
 * Runs a USB-attached serial port through UsbSerialPort, making the connection wait on Android USB
 * permission and reacting to attach and detach broadcasts. The constructor requests permission for
 * matching devices and registers the attach/detach receiver. The port opens only once initOpen has
 * stored a LineConfig and permission is held, either at once or when a permission or attach
 * broadcast arrives. Reads pull chunks from the port into a ByteQueue kept across calls and hand
 * bytes out from it.
 */
package com.torrovik.cardterminal.hal.n5;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.serial.SerialCloseException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataWriteException;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialNotOpenedException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;

import java.util.HashMap;

import app.device2.PrinterManager;
import app.log.Logger;
import com.sdk.common.utils.ByteQueue;
import usb.serial.LineConfig;
import usb.serial.UsbSerialPort;

/**
 * Class for serial port using
 */
public class UsbAsSerial extends BaseSerial {
    private final Context context;
    private static final String TAG = UsbAsSerial.class.getName();
    private static final String ACTION_USB_PERMISSION = "com.dorvovan.usbcdc.USB_PERMISSION";
    /**
     * Holds received bytes across read calls, so bytes one read does not return, including those
     * gathered before a timeout, are served to the next.
     */
    private ByteQueue byteQueueBuffer;
    private static final int MAX_LEN_READ = 4096;
    /**
     * 0 means the last open succeeded. It is -1 before any open and after each close, and
     * otherwise holds the value UsbSerialPort.open returned.
     */
    private int usbStatus = -1;
    private UsbManager usbManager;
    /**
     * Line settings from initOpen. open does nothing while this is null, so broadcasts that arrive
     * before initOpen never connect.
     */
    private LineConfig entity;
    private UsbSerialPort usbSerial;
    private static final int vendoreID = 1659;
    private static final int productID_UN20 = 0x2303;
    private static final int productID_N5 = 0x23a3;
    private boolean isUN20;

    public UsbAsSerial(Context context) {
        this.context = context;
        byteQueueBuffer = new ByteQueue(MAX_LEN_READ);
        usbSerial = PrinterManager.getInstance(context).getUsbSerial();
        isUN20 = PrinterManager.getInstance(context).getDeviceInfo().model.equalsIgnoreCase("UN20");
        getUsbPermission();
        usbFilter();
    }

    /**
     * Creates the UsbManager and registers the permission receiver only on the first call. It then
     * scans the attached devices for the vendor ID with either product ID and returns true at the
     * first one that already has permission. For each matching device without permission it sends
     * a request, whose answer arrives later through usbPermissionActionReceiver. In that case the
     * method returns false.
     */
    private boolean getUsbPermission() {
        if (usbManager == null) {
            usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            context.registerReceiver(usbPermissionActionReceiver, filter);
        }

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            int vendorId = device.getVendorId();
            int productId = device.getProductId();
            if (vendorId == vendoreID && (productId == productID_N5 || productId == productID_UN20)) {
                if (usbManager.hasPermission(device)) {
                    return true;
                } else {
                    Logger.getInstance().verbose(TAG, "No has permission for device: " + device);
                    PendingIntent mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
                    usbManager.requestPermission(device, mPermissionIntent);
                }
            }
        }
        return false;
    }

    private final BroadcastReceiver usbPermissionActionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (ACTION_USB_PERMISSION.equals(action)) {
                // Opens only when permission was granted and the intent carries a device. A denial
                // is only logged, and the port stays closed until a later attach or initOpen
                // succeeds.
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            Logger.getInstance().verbose(TAG, "Permission granted for device: "+ device);
                            open();
                        }
                    } else {
                        Logger.getInstance().error(TAG, "Permission denied for device"+ device);
                    }
                }
            }
        }
    };

    /**
     * Same deadline rule as in RSSerial: it expires after the timeout plus 20 ms, and a negative
     * timeout never expires.
     */
    private boolean isTimeout(long nStartTime, int nTimeout) {
        if (nTimeout < 0) {
            return false;
        }
        long nNowTime = System.currentTimeMillis();

        if (nNowTime - nStartTime > nTimeout + 20) {
            return true;
        }
        return false;
    }

    /**
     * Opens only while not connected (usbStatus not 0), waiting 100 ms before the open call. A
     * repeat call while connected only logs success. An interrupted sleep is printed and the open
     * still goes ahead.
     */
    private void open() {
        if(entity != null){
            if(usbStatus != 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                usbStatus = usbSerial.open(entity, null);
            }
            if (usbStatus != 0) {
                Logger.getInstance().error(TAG, "USB connect error");
            } else {
                Logger.getInstance().verbose(TAG,"USB connect ok");
            }
        }
    }

    private void usbFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        context.registerReceiver(usbReceiver, filter);
    }

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.getInstance().verbose(TAG, "Receive USB action: "+ action);

            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                if (getUsbPermission()) {
                    open();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // A detach closes the port and resets usbStatus but keeps the receivers
                // registered, so a later attach can reopen with the stored LineConfig.
                usb_close(false);
            }
        }
    };

    /**
     * With unregister true it only removes the attach/detach receiver and leaves the port alone.
     * With false it closes the port and resets usbStatus. Android throws IllegalArgumentException
     * for a receiver that is not registered, and this is caught and printed.
     */
    private void usb_close(boolean unregister) {
        Logger.getInstance().verbose(TAG,(unregister ? "Unregister USB" : "Close USB"));
        if (unregister) {
            try {
                context.unregisterReceiver(usbReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            usbStatus = -1;
            usbSerial.close();
        }
    }

    @Override
    public void close() throws SerialNotOpenedException, SerialCloseException, SerialHardwareException {
        // Attach events are stopped first so they no longer reopen the port, and then the port is
        // closed. After that the permission receiver is unregistered as well.
        usb_close(true);
        usb_close(false);
        try {
            context.unregisterReceiver(usbPermissionActionReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initOpen(BaudRate baudRate, DataBits dataBits, Parity parity, StopBits stopBits) throws SerialOpenException, SerialInvalidParamsException, SerialHardwareException {
        // The stored config is reused by each later open, including those triggered by broadcasts.
        // The device opens now only if permission is already held.
        if (isUN20) {
            entity = new LineConfig(vendoreID, productID_UN20, baudRate.getValue(), dataBits.getValue(), parity.getValue(), stopBits.getValue());
        } else {
            entity = new LineConfig(vendoreID, productID_N5, baudRate.getValue(), dataBits.getValue(), parity.getValue(), stopBits.getValue());
        }
        if (getUsbPermission()) {
            open();
        }
    }

    @Override
    public void initPort(Port port) {

    }

    @Override
    public void write(byte[] data) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataWriteException, SerialHardwareException {
        if (usbSerial == null) {
            throw new SerialHardwareException();
        }
        usbSerial.write(data, data.length);
    }

    @Override
    public byte[] read(int timeoutMs, int maxLen) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException {
        return read(timeoutMs, maxLen, null);
    }

    @Override
    public byte[] read(int timeoutMs, int maxLen, final Terminator terminator) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException {
        if (usbSerial == null) {
            throw new SerialHardwareException();
        }
        if (timeoutMs < 0) {
            throw new SerialInvalidParamsException();
        }

        long startTime = System.currentTimeMillis();

        while (!isTimeout(startTime, timeoutMs)) {
            // Once enough bytes are queued the call returns exactly maxLen of them, and any extra
            // stays queued for the next read.
            if (byteQueueBuffer.getSize() >= maxLen) {
                return byteQueueBuffer.take(maxLen);
            }

            // The terminator is tested against everything queued. The bytes are taken out for the
            // test and put back unchanged when it does not match.
            if (terminator != null && byteQueueBuffer.getSize() > 0) {
                byte[] curBytes = byteQueueBuffer.takeAll();
                if(terminator.terminate(curBytes)) {
                    return curBytes;
                } else {
                    byteQueueBuffer.putRange(curBytes, 0, curBytes.length);
                }
            }

            int len = 0;
            byte[] bResponse = new byte[MAX_LEN_READ];

            // Each poll asks the port for up to 4096 bytes. A result of zero or less adds nothing,
            // and polling goes on until the deadline.
            len = usbSerial.read(bResponse, MAX_LEN_READ);

            if(len > 0) {
                Logger.getInstance().debug(TAG,"Add to buffer");
                byteQueueBuffer.putRange(bResponse, 0, len);
            }
        }

        // The deadline throws even when bytes are queued, and those bytes stay in byteQueueBuffer
        // for the next read.
        throw new SerialTimeoutException();
    }

    @Override
    public byte[] read(int timeoutMs) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException {
        return new byte[0];
    }
}
