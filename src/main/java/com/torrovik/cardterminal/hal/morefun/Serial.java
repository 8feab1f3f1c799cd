/*
 * Drives a USB serial port through SerialPort2, polling for incoming bytes and slowing its polling
 * after long idle periods. initPort must run first: it binds the port object for /dev/ttyUSB0, and
 * every other port operation throws SerialHardwareException while that object is null. initOpen
 * then probes /dev/ttyUSB0 to /dev/ttyUSB19 and records the settings of the first node that opens.
 * USBReceiver, registered by the constructor, reopens the port with those settings when a device
 * is attached and closes it when one is detached. read polls in a sleep loop and shares
 * lastReadTime and isPowerSaveMode with checkAndUpdatePowerSaveMode.
 */
package com.torrovik.cardterminal.hal.morefun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataWriteException;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialNotOpenedException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;
import com.sdk.common.logics.common.staterouter.StateRouter;

import app.log.Logger;

import serialport2.SerialPort2;

import java.util.Arrays;

public class Serial extends BaseSerial {
    private static final String TAG = Serial.class.getName();
    /**
     * Poll delay in power save mode; normal polling sleeps a hundredth of it, 2000 / 100 = 20 ms.
     */
    public static final int POWER_SAVE_MODE_DELAY = 2000;
    /**
     * Minimum gap between idleness checks: 5 * 60 * 1000 = 300000 ms, five minutes.
     */
    private static final long POWER_SAVE_CHECK_INTERVAL = 5 * 60 * 1000;
    /**
     * Idle time without received data after which power save mode starts: 60 * 60 * 1000 = 3600000
     * ms, one hour.
     */
    private static final long POWER_SAVE_TIMEOUT = 60 * 60 * 1000;
    /**
     * Upper bound on bytes requested per read call, and the request size when the caller gives no
     * limit.
     */
    private static final int MAX_LEN_READ = 4096;

    /**
     * Device path prefix; an index from 0 to 19 is appended to form the node to open.
     */
    private static String uartName = "/dev/ttyUSB";


    private SerialPort2 serialPort = null;
    /**
     * Start time of the last read call that returned data; it is seeded with construction time, so
     * the idle clock starts there.
     */
    private long lastReadTime = System.currentTimeMillis();

    private boolean isPowerSaveMode = false;
    private long lastPowerSaveCheckTime = System.currentTimeMillis();
    private USBReceiver mUsbReceiver;
    /**
     * Settings of the last successful open, kept so USBReceiver can reopen with them; all zero
     * until an open succeeds.
     */
    private int currBaudRateValue;
    private int currDataBitsValue;
    private int currParityValue;
    private int currStopBitsValue;

    /**
     * Registers the USB attach/detach receiver at construction, so hot-plug events reach this
     * instance even before any port is opened.
     */
    public Serial() {
        registerReceiver();
    }

    /**
     * Returns true once more than maxTimeMillis plus a 20 ms grace has passed since start; a
     * negative limit never times out. Example: start 1000 and limit 500 give true from time 1521
     * on.
     */
    private boolean isTimeout(long start, int maxTimeMillis) {
        if (maxTimeMillis < 0) {
            return false;
        }
        return System.currentTimeMillis() - start > 20 + maxTimeMillis;
    }

    // Tries /dev/ttyUSB0 .. /dev/ttyUSB19 until one opens with the given settings
    private void openAndInitSerial(int baudRate, int dataBits, int parity, int stopBits) throws RemoteException, SerialOpenException {
        for (int i = 0; i < 20; i++) {
            serialPort = DeviceHelper.getUsbSerialPort(uartName + i, StateRouter.getInstance().getGlobalManager().getStore().getContext());
            serialPort.flush();
            int code = serialPort.open(baudRate, dataBits, stopBits, parity);

            // Zero means success: the settings are stored and serialPort stays bound to this node.
            // Any other code is logged, the port is closed and the next index is tried.
            if (code == 0) {
                Logger.getInstance().verbose(TAG, "Open USB Serial Port № " + i + " Success");
                currBaudRateValue = baudRate;
                currDataBitsValue = dataBits;
                currStopBitsValue = stopBits;
                currParityValue = parity;
                return;
            }
            Logger.getInstance().error(TAG, "Open USB Serial Port № " + i + " Fail: " + code);
            serialPort.close();
        }
        // Reached only after all twenty nodes failed; serialPort is then left pointing at the last
        // one, already closed.
        throw new SerialOpenException();
    }

    /**
     * Does anything only while power save mode is off and at least POWER_SAVE_CHECK_INTERVAL has
     * passed since the last check. Example: with the last check at t, a call at t+299999 does
     * nothing. A call at t+300000 updates the check time and enters power save mode if
     * lastReadTime is more than 3600000 ms back.
     */
    private void checkAndUpdatePowerSaveMode(long currTime) {
        if (!isPowerSaveMode
                && currTime - lastPowerSaveCheckTime >= POWER_SAVE_CHECK_INTERVAL) {
            Logger.getInstance().verbose(TAG, "update lastPowerSaveCheckTime");
            lastPowerSaveCheckTime = currTime;

            if (currTime - lastReadTime > POWER_SAVE_TIMEOUT
                    && !isPowerSaveMode) {
                isPowerSaveMode = true;
                Logger.getInstance().verbose(TAG, "Entering power save mode");
            }
        }
    }

    @Override
    public void initOpen(BaudRate baudRate, DataBits dataBits, Parity parity, StopBits stopBits) throws SerialOpenException, SerialHardwareException {

        // A null port object means initPort has not bound a port, so the open is refused as a
        // hardware error.
        if (serialPort == null) {
            throw new SerialHardwareException();
        }
        try {
            // Probing stops at the first node that opens; a RemoteException during probing becomes
            // SerialOpenException.
            openAndInitSerial(baudRate.getValue(), dataBits.getValue(), parity.getValue(), stopBits.getValue());
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            throw new SerialOpenException();
        }
    }

    @Override
    public void initPort(Port port) {
        try {
            // Binds and flushes the port object without opening it. A RemoteException is only
            // logged, so serialPort may stay null, and later calls then throw
            // SerialHardwareException.
            serialPort = DeviceHelper.getUsbSerialPort(uartName + "0", StateRouter.getInstance().getGlobalManager().getStore().getContext());
            serialPort.flush();
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, "Error while initing serialPort");
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void close() throws SerialHardwareException {
        if (serialPort == null) {
            throw new SerialHardwareException();
        }
        // Close errors from the remote port are only logged, so close returns normally even if the
        // port did not close.
        try {
            serialPort.close();
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
        }
    }

    @Override
    public void write(byte[] data) throws SerialNotOpenedException,
            SerialInvalidParamsException, SerialDataWriteException,
            SerialHardwareException, SerialOpenException {
        if (serialPort == null) {
            throw new SerialHardwareException();
        }
        // Null data is rejected before any port call; an empty array is still passed to the port
        // with length 0.
        if (data == null) {
            throw new SerialInvalidParamsException();
        }
        try {
            // A nonzero result code is logged and reported as SerialDataWriteException.
            int code = serialPort.write(data, data.length, 0);

            if (code == 0) {
                Logger.getInstance().verbose(TAG, "Send Success");
            } else {
                Logger.getInstance().verbose(TAG, "Send Fail");
                throw new SerialDataWriteException();
            }
        } catch (RemoteException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            // The text of the remote exception's message is the only thing that separates an
            // unopened port from other write failures.
            if (e.getMessage() != null && e.getMessage().contains("Unopened")) {
                throw new SerialNotOpenedException();
            }
            throw new SerialDataWriteException();
        }
    }

    @Override
    public byte[] read(int maxTimeMillis, int maxBytes) throws SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
        return read(maxTimeMillis, maxBytes, null);
    }

    @Override
    public byte[] read(int maxTimeMillis) throws SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
        return read(maxTimeMillis, MAX_LEN_READ, null);
    }

    @Override
    public byte[] read(int maxTimeMillis, int maxBytes, Terminator terminator) throws SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
        if (serialPort == null) {
            throw new SerialHardwareException();
        }
        // Unlike isTimeout, read rejects a negative limit, so every read has a finite deadline.
        if (maxTimeMillis < 0) {
            throw new SerialInvalidParamsException();
        }
        long start = System.currentTimeMillis();
        // Caps the request size; for example, maxBytes 10000 reads at most 4096 bytes per call.
        int readLen = Math.min(maxBytes, MAX_LEN_READ);
        // Idleness is checked once per call, before polling, so power save mode can only start at
        // the beginning of a read.
        checkAndUpdatePowerSaveMode(start);
        while (!isTimeout(start, maxTimeMillis)) {
            // Sleeps before every attempt: 2000 ms in power save mode, 20 ms otherwise. Even a
            // zero limit therefore makes one attempt, and a call can overrun its limit by one
            // sleep plus one read.
            SystemClock.sleep(isPowerSaveMode ? POWER_SAVE_MODE_DELAY : POWER_SAVE_MODE_DELAY / 100);
            byte[] readBytes = new byte[readLen];
            int result = 0;
            try {
                // A RemoteException is logged and counted as zero bytes, so the loop keeps polling
                // until the deadline.
                result = serialPort.read(readBytes, readLen, 1000);
            } catch (RemoteException e) {
                Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            }
            if (result > 0) {
                // Records the call's start time, not the time the data arrived, as the last
                // activity; any data also ends power save mode at once.
                lastReadTime = start;
                if (isPowerSaveMode) {
                    isPowerSaveMode = false;
                    Logger.getInstance().verbose(TAG, "Exiting power save mode");
                }
                // The first attempt that returns data ends the call, with only the received bytes.
                // For example, 12 bytes in a 4096-byte buffer give a 12-byte array.
                return Arrays.copyOf(readBytes, result);
            }
        }
        throw new SerialTimeoutException();
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Listens for the platform USB attach and detach broadcasts on the context taken from
     * StateRouter. A failure is only printed, which leaves the port without hot-plug handling.
     */
    public void registerReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
            filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
            this.mUsbReceiver = new USBReceiver();
            StateRouter.getInstance().getGlobalManager().getStore().getContext().registerReceiver(this.mUsbReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These static accessors expose the settings recorded by the last successful open, for
     * USBReceiver to reuse.
     */
    public static int getCurrBaudRateValue(Serial serial) {
        return serial.currBaudRateValue;
    }

    public static int getCurrDataBitsValue(Serial serial) {
        return serial.currDataBitsValue;
    }

    public static int getCurrParityValue(Serial serial) {
        return serial.currParityValue;
    }

    public static int getCurrStopBitsValue(Serial serial) {
        return serial.currStopBitsValue;
    }

    /**
     * Probes all twenty nodes again with the given settings and passes any failure to the caller.
     */
    public static void reinitSerial(Serial serial, int baudRateValue, int dataBitsValue, int parityValue, int stopBitsValue) throws RemoteException, SerialOpenException {
        try {
            serial.openAndInitSerial(baudRateValue, dataBitsValue, parityValue, stopBitsValue);
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Inner class so that it can reach the enclosing Serial: attach reopens with the stored
     * settings and detach closes the port.
     */
    public class USBReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "android.hardware.usb.action.USB_DEVICE_ATTACHED":
                    Logger.getInstance().verbose("com.torrovik.cardterminal.hal.morefun.Serial", "ACTION_USB_DEVICE_ATTACHED");
                    try {
                        Serial serial = Serial.this;
                        // If no open has succeeded yet, the stored settings are all zero and are
                        // passed on as such.
                        reinitSerial(serial, getCurrBaudRateValue(serial), getCurrDataBitsValue(serial), getCurrParityValue(serial), getCurrStopBitsValue(serial));
                    } catch (RemoteException | SerialOpenException e1) {
                        // reopening after attach is best effort
                    }
                    break;
                case "android.hardware.usb.action.USB_DEVICE_DETACHED":
                    Logger.getInstance().verbose("com.torrovik.cardterminal.hal.morefun.Serial", "ACTION_USB_DEVICE_DETACHED");
                    try {
                        Serial.this.close();
                    } catch (SerialHardwareException e2) {
                        // port was never initialised
                    }
                    break;
            }
        }
    }
}
