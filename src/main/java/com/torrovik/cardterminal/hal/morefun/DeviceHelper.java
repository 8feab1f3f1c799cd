/*
 * Keeps static references to a terminal and to device handles taken from its device service, so
 * callers can get handles through static getters. initDevices stores the terminal and, once the
 * service is bound, fetches twelve handles in a fixed order into the cached fields; when it is not
 * bound, it starts binding and clears the caches instead. Each getter returns its cached field
 * when set; otherwise it runs checkState and asks the service directly, returning the result
 * without storing it. checkState throws when the terminal is missing and, when the service is
 * missing, first starts a rebind and calls reset.
 */
package com.torrovik.cardterminal.hal.morefun;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.morefun.yapi.device.pinpad.m_2;
import com.morefun.yapi.device.printer.d_2;
import com.morefun.yapi.device.printer.f_2;
import com.morefun.yapi.device.reader.icc.b_2;

import beeper.Beeper;
import app.cpucard.CpuCardHandler;
import app.cpucard.CpuTypeAHandler;
import app.emulate.EmulateCardHandler;
import emv4.EmvHandler;
import emv4.EmvRupayService;
import led.LedDriver;
import app.logrecorder.LogRecorder;
import scanner.ipc.InnerScanner;
import serialport2.SerialPort2;
import serialport2.SerialPortDriver;
import app.yapi.DeviceService;

public class DeviceHelper {

    /**
     * Set only by initDevices and read by every getter; while it is null, checkState and
     * getDeviceService throw instead of touching any device.
     */
    private static MorefunTerminal morefunTerminal;

    private static final String TAG = DeviceHelper.class.getName();

    /**
     * Cached handles: initDevices fills twelve of them, reset clears most of them, and each getter
     * returns its field when it is non-null instead of asking the service again.
     */
    private static Beeper beeper;
    private static EmvHandler emvHandler;
    private static m_2 pinpad;
    private static b_2 iccCardReader;
    private static CpuCardHandler cpuCardHandler;
    private static com.morefun.yapi.device.reader.mag.b_2 magCardReader;
    private static LedDriver ledDriver;
    private static d_2 multipleAppPrinter;
    private static SerialPortDriver serialPortDriver;
    private static InnerScanner innerScanner;
    private static LogRecorder logRecorder;
    private static EmulateCardHandler emulateCardHandler;
    private static EmvRupayService emvRupayService;
    private static CpuTypeAHandler cpuTypeAHandler;
    private static SerialPort2 usbSerialPort;
    private static f_2 printer;

    // Throws when no terminal is set; when the service is not bound yet, starts a rebind and throws.
    public static void checkState(final Context context) throws RemoteException {
        // The terminal is only ever assigned in initDevices, so null here means there is nothing
        // to rebind through and the caller is told to restart.
        if (morefunTerminal == null) {
            Log.d(TAG, "============checkState application == null");
            throw new RemoteException("Please restart the application.");
        } else if (morefunTerminal.getDeviceService() == null) {
            Log.e(TAG, "bindDeviceService from checkState");
            // The exception below is thrown whether or not this bind has finished, so the caller
            // has to retry later.
            morefunTerminal.bindDeviceService(context);
            // Clearing the caches makes each getter whose field is nulled query the service again
            // on its next call rather than return a handle obtained earlier.
            reset();
            throw new RemoteException("Device service connection failed, please try again later.");
        }
    }

    @SuppressLint("NewApi")
    public static Beeper getBeeper(Context context) throws RemoteException {
        // The cache is read first, so a handle stored by initDevices is returned even if the
        // service has since gone away; checkState only runs on a cache miss.
        if (beeper == null) {
            checkState(context);
            try {
                // The queried handle is returned but not stored in the field, so until initDevices
                // runs again every call repeats the service query.
                return morefunTerminal.getDeviceService().getDisplay();
            } catch (RemoteException e1) {
                // The original exception and its message are dropped; callers see only this fixed
                // text, as with every other getter below.
                throw new RemoteException("PinPad service acquisition failed, please try again later.");
            }
        }
        return beeper;
    }

    @SuppressLint("NewApi")
    public static CpuCardHandler getCpuCardHandler(b_2 iccReaderBinder,Context context) throws RemoteException {
        if (cpuCardHandler == null) {
            checkState(context);
            try {
                return morefunTerminal.getDeviceService().getRfReaderService(iccReaderBinder);
            } catch (RemoteException e1) {
                throw new RemoteException("PinPad service acquisition failed, please try again later.");
            }
        }
        return cpuCardHandler;
    }

    @SuppressLint("NewApi")
    public static CpuTypeAHandler getCpuTypeAHandler(Context context) throws RemoteException {
        if (cpuTypeAHandler == null) {
            checkState(context);
            try {
                return morefunTerminal.getDeviceService().getCertService();
            } catch (RemoteException e1) {
                throw new RemoteException("PinPad service acquisition failed, please try again later.");
            }
        }
        return cpuTypeAHandler;
    }

    /**
     * Returns the service itself rather than a handle taken from it, and never caches it.
     */
    public  static DeviceService getDeviceService(Context context) throws RemoteException{
        Log.d(TAG, "application:" + morefunTerminal);
        // Unlike checkState, this branch starts no rebind, so a missing terminal only produces an
        // exception.
        if (morefunTerminal == null) {
            throw new RemoteException("application is null, please try again later.");
        } else if (morefunTerminal.getDeviceService() == null) {
            // Delegating to checkState starts a rebind, clears the caches and throws, so callers
            // of this method need a try-again path too.
            checkState(context);
        }
        return morefunTerminal.getDeviceService();
    }

    @SuppressLint("NewApi")
    public static EmulateCardHandler getEmulateCardHandler(Context context) throws RemoteException {
        if (emulateCardHandler == null) {
            checkState(context);
            try {
                return morefunTerminal.getDeviceService().getTamperService();
            } catch (RemoteException e1) {
                throw new RemoteException("PinPad service acquisition failed, please try again later.");
            }
        }
        return emulateCardHandler;
    }

    @SuppressLint("NewApi")
    public static EmvHandler getEmvHandler(Context context) throws RemoteException {
        if (emvHandler == null) {
            checkState(context);
            try {
                return morefunTerminal.getDeviceService().getKeyService();
            } catch (RemoteException e1) {
                throw new RemoteException("PinPad service acquisition failed, please try again later.");
            }
        }
        return emvHandler;
    }

    @SuppressLint("NewApi")
    public static EmvRupayService getEmvRupayService(Context context) throws RemoteException {
        if (emvRupayService == null) {
            checkState(context);
            try {
                return morefunTerminal.getDeviceService().getTerminal();
            } catch (RemoteException e1) {
                throw new RemoteException("PinPad service acquisition failed, please try again later.");
            }
        }
        return emvRupayService;
    }

    @SuppressLint("NewApi")
    public static b_2 getIccCardReader(int slotId,Context context) throws RemoteException {
        // slotId only matters on a cache miss; a cached reader is returned whatever slot is asked
        // for.
        if (iccCardReader == null) {
            checkState(context);
            try {
                return morefunTerminal.getDeviceService().getIccReaderBinder(slotId);
            } catch (RemoteException e1) {
                throw new RemoteException("PinPad service acquisition failed, please try again later.");
            }
        }
        return iccCardReader;
    }

    @SuppressLint("NewApi")
    public static InnerScanner getInnerScanner(Context context) throws RemoteException {
        if (innerScanner == null) {
            checkState(context);
            try {
                return morefunTerminal.getDeviceService().getPinpad();
            } catch (RemoteException e1) {
                throw new RemoteException("PinPad service acquisition failed, please try again later.");
            }
        }
        return innerScanner;
    }

    @SuppressLint("NewApi")
    public static LedDriver getLedDriver(Context context) throws RemoteException {
        if (ledDriver == null) {
            checkState(context);
            try {
                return morefunTerminal.getDeviceService().getMifareService();
            } catch (RemoteException e1) {
                throw new RemoteException("PinPad service acquisition failed, please try again later.");
            }
        }
        return ledDriver;
    }

    @SuppressLint("NewApi")
    public static LogRecorder getLogRecorder(Context context) throws RemoteException {
        if (logRecorder == null) {
            checkState(context);
            try {
                return morefunTerminal.getDeviceService().getSecurity();
            } catch (RemoteException e1) {
                throw new RemoteException("PinPad service acquisition failed, please try again later.");
            }
        }
        return logRecorder;
    }

    @SuppressLint("NewApi")
    public static com.morefun.yapi.device.reader.mag.b_2 getMagCardReader(Context context) throws RemoteException {
        if (magCardReader == null) {
            checkState(context);
            try {
                return morefunTerminal.getDeviceService().getMagReader();
            } catch (RemoteException e1) {
                throw new RemoteException("PinPad service acquisition failed, please try again later.");
            }
        }
        return magCardReader;
    }

    @SuppressLint("NewApi")
    public static d_2 getMultipleAppPrinter(Context context) throws RemoteException {
        if (multipleAppPrinter == null) {
            checkState(context);
            try {
                return morefunTerminal.getDeviceService().getPrinterStatus();
            } catch (RemoteException e1) {
                throw new RemoteException("PinPad service acquisition failed, please try again later.");
            }
        }
        return multipleAppPrinter;
    }

    @SuppressLint("NewApi")
    public static m_2 getPinpad(Context context) throws RemoteException {
        if (pinpad == null) {
            checkState(context);
            try {
                return morefunTerminal.getDeviceService().getPinPadService();
            } catch (RemoteException e1) {
                throw new RemoteException("PinPad service acquisition failed, please try again later.");
            }
        }
        return pinpad;
    }

    @SuppressLint("NewApi")
    public static f_2 getPrinter(Context context) throws RemoteException {
        if (printer == null) {
            checkState(context);
            try {
                return morefunTerminal.getDeviceService().getPrinter();
            } catch (RemoteException e1) {
                throw new RemoteException("PinPad service acquisition failed, please try again later.");
            }
        }
        return printer;
    }

    @SuppressLint("NewApi")
    public static SerialPortDriver getSerialPortDriver(int slotId,Context context) throws RemoteException {
        // As with the ICC reader, slotId is used only when nothing is cached.
        if (serialPortDriver == null) {
            checkState(context);
            try {
                return morefunTerminal.getDeviceService().getSlotService(slotId);
            } catch (RemoteException e1) {
                throw new RemoteException("PinPad service acquisition failed, please try again later.");
            }
        }
        return serialPortDriver;
    }

    @SuppressLint("NewApi")
    public static SerialPort2 getUsbSerialPort(String deviceAddress, Context context) throws RemoteException {
        // deviceAddress reaches the service only when no port is cached.
        if (usbSerialPort == null) {
            checkState(context);
            try {
                return morefunTerminal.getDeviceService().getMagnetic(deviceAddress);
            } catch (RemoteException e1) {
                throw new RemoteException("PinPad service acquisition failed, please try again later.");
            }
        }
        return usbSerialPort;
    }


    @SuppressLint("NewApi")
    public static void initDevices(MorefunTerminal application, Context context) throws RemoteException {
        // The terminal is stored before the null check, so passing null makes checkState throw and
        // getters fail on a cache miss, while handles already cached stay in place and are still
        // returned.
        morefunTerminal = application;
        if (morefunTerminal == null) { return;}
        // When the service is not bound yet, binding is started, the caches are cleared and the
        // method returns normally with nothing fetched; later getter calls then query the service
        // themselves.
        if (morefunTerminal.getDeviceService() == null) {
            Log.e(TAG, "bindDeviceService from initDevices");
            morefunTerminal.bindDeviceService(context);
            reset();
            return;
        }
        // Each getter runs while its field may still hold an older handle, so only fields cleared
        // beforehand are re-queried; the four handles needing a slot, reader or address argument
        // are not prefetched.
        try {
            pinpad = getPinpad(context);
            magCardReader = getMagCardReader(context);
            ledDriver = getLedDriver(context);
            multipleAppPrinter = getMultipleAppPrinter(context);
            beeper = getBeeper(context);
            emvHandler = getEmvHandler(context);
            innerScanner = getInnerScanner(context);
            printer = getPrinter(context);
            logRecorder = getLogRecorder(context);
            emvRupayService = getEmvRupayService(context);
            cpuTypeAHandler = getCpuTypeAHandler(context);
            emulateCardHandler = getEmulateCardHandler(context);
        } catch (RemoteException e1) {
            e1.printStackTrace();
            throw e1;
        }
    }


    /**
     * Clears fourteen cached handles so their getters query the service again; emvRupayService,
     * cpuTypeAHandler and the terminal reference keep their values.
     */
    public static void reset() {
        pinpad = null;
        iccCardReader = null;
        cpuCardHandler = null;
        magCardReader = null;
        ledDriver = null;
        multipleAppPrinter = null;
        serialPortDriver = null;
        beeper = null;
        emvHandler = null;
        innerScanner = null;
        logRecorder = null;
        emulateCardHandler = null;
        usbSerialPort = null;
        printer = null;
    }
}
