/*
 * Connects the DX8000 device service to the application's hardware abstraction. getInstance()
 * creates one shared terminal. init() binds the service through DeviceHelper, and once the service
 * listener fires it builds the buzzer, LED, printer, serial port, crypto device and card reader
 * and marks the terminal initialized. The get...Internal methods return those objects, which stay
 * null until then. The device-info methods query the device manager on each call and return null
 * when the service call fails.
 */
package com.torrovik.cardterminal.hal.dx8000;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.BaseCustomerScreen;
import com.torrovik.cardterminal.hal.BaseLED;
import com.torrovik.cardterminal.hal.BasePinPad;
import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.CustomerScreenEmpty;
import com.torrovik.cardterminal.hal.InitCallback;
import com.torrovik.cardterminal.hal.PinPadEmpty;
import com.torrovik.cardterminal.hal.TamperStatus;
import com.torrovik.cardterminal.hal.Terminal;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.dx8000.cryptodevice.CryptoDevice;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.usdk.apiservice.aidl.device.UDeviceManager;
import com.usdk.apiservice.aidl.pinpad.KAPId;
import com.usdk.apiservice.aidl.pinpad.UPinpad;
import com.usdk.apiservice.limited.pinpad.PinpadLimited;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.error.ContextInitializer;
import app.error.Lifecycle;
import app.log.Logger;
import app.storage2.FilesUtils;

/**
 * DX8000 terminal.
 */
public class DX8000Terminal extends AbstractTerminal implements TamperStatus {

    /**
     * Lock for the second check in getInstance(), so that two threads racing on the first call
     * create only one terminal.
     */
    private static final Object mutex = new Object();

    private final String TAG = Terminal.class.getCanonicalName();

    /**
     * Application logger.
     */
    private Logger logger;

    /**
     * U driver manager.
     */
    private UDeviceManager driverManager;

    /**
     * Buzzer.
     */
    private Buzzer buzzer;

    /**
     * LED.
     */
    private LED led;

    /**
     * Pin pad.
     */
    private PinPadEmpty pinPad;

    /**
     * Customer screen.
     */
    private CustomerScreenEmpty customerScreen;

    /**
     * Crypto device.
     */
    private CryptoDevice cryptoDevice;

    /**
     * Card reader.
     */
    private CardReader cardReader;

    /**
     * Printer.
     */
    private CheckPrinter printer;

    /**
     * Serial.
     */
    private Serial serial;

    /**
     * Returns the shared terminal instance, creating it on first use.
     */
    public static AbstractTerminal getInstance() {
        // The first read without the lock avoids synchronizing once the instance exists. The
        // second read inside the lock covers a thread that created the instance in the meantime.
        AbstractTerminal instance = AbstractTerminal.ourInstance;
        if (instance == null) {
            synchronized (mutex) {
                instance = AbstractTerminal.ourInstance;
                if (instance == null) {
                    instance = new DX8000Terminal();
                    AbstractTerminal.ourInstance = instance;
                }
            }
        }
        return instance;
    }

    /** {@inheritDoc} */
    @Override
    public BaseBuzzer getBuzzerInternal() {
        // Like the other component getters, returns null until the service listener in init() has
        // built the component.
        return this.buzzer;
    }

    /** {@inheritDoc} */
    @Override
    public BaseCardReader getCardReaderInternal() {
        return this.cardReader;
    }

    /** {@inheritDoc} */
    @Override
    public BaseCryptoDevice getCryptoDeviceInternal() {
        return this.cryptoDevice;
    }

    @Override
    public BaseCustomerScreen getCustomerScreenInternal() {
        return this.customerScreen;
    }

    /** {@inheritDoc} */
    @Override
    public String getFirmware() {
        try {
            // Returns null, after logging, if the service call fails.
            return this.driverManager.getDeviceInfo().getFirmwareVersion();
        } catch (RemoteException e) {
            this.logger.error(this.TAG, "GetFirmware exception " + Log.getStackTraceString(e));
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public String getInfo() {
        try {
            // Each line queries the device manager again. The firmware line goes through
            // getFirmware(), so it reads "null" if that call failed, and the tamper line is always
            // "-".
            return "Firmware: " + this.getFirmware() +
                    "\nKernel  : " + this.driverManager.getDeviceInfo().getAndroidKernelVersion() +
                    "\nOS      : " + this.driverManager.getDeviceInfo().getAndroidOSVersion() +
                    "\nTamper  : " + this.getTamperMessage();
        } catch (RemoteException e) {
            this.logger.error(this.TAG, "GetInfo exception " + Log.getStackTraceString(e));
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public BaseLED getLEDInternal() {
        return this.led;
    }

    /** {@inheritDoc} */
    @Override
    public String getModelInternal() {
        try {
            return this.driverManager.getDeviceInfo().getModel();
        } catch (RemoteException e) {
            this.logger.error(this.TAG, "GetModelInternal exception " + Log.getStackTraceString(e));
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public String[] getPermissions() {
        // The list is built in a mutable ArrayList so that permissions can be added by SDK level.
        ArrayList<String> permissions = new ArrayList<>(Arrays.asList(android.Manifest.permission.ACCESS_NETWORK_STATE,
                android.Manifest.permission.INTERNET,
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.VIBRATE,
                android.Manifest.permission.NFC,
                android.Manifest.permission.READ_PHONE_STATE));

        // FOREGROUND_SERVICE is requested only on Android 9 (API 28) and later, where that
        // permission exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            permissions.add(android.Manifest.permission.FOREGROUND_SERVICE);
        }

        return permissions.toArray(new String[0]);
    }

    /** {@inheritDoc} */
    @Override
    public BasePinPad getPinPadInternal() {
        return this.pinPad;
    }

    /** {@inheritDoc} */
    @Override
    public BaseCheckPrinter getPrinterInternal() {
        return this.printer;
    }

    @Override
    public String getSNInternal() {
        try {
            return this.driverManager.getDeviceInfo().getSerialNo();
        } catch (RemoteException e) {
            this.logger.error(this.TAG, "GetSNInternal exception " + Log.getStackTraceString(e));
        }
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public BaseSerial getSerialInternal() {
        return this.serial;
    }

    /** {@inheritDoc} */
    @Override
    public String getTamperMessage() {
        // Fixed text; no tamper state is read.
        return "-";
    }

    /** {@inheritDoc} */
    @Override
    public String getVendor() {
        // No vendor is reported.
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public void init(Context context, Lifecycle lifecycle, ContextInitializer contextInitializer, final InitCallback initCallback) {

        // The logger and preferences are set before binding, so they are ready when the service
        // listener runs.
        this.logger = Logger.getInstance();
        this.setPreferences(lifecycle);
        this.setEncryptPreferences(contextInitializer);

        final DeviceHelper deviceHelper = DeviceHelper.me();
        deviceHelper.init(context);
        // A bind failure goes to initCallback.onError. A successful bind does nothing here,
        // because the components are built in the service listener below.
        deviceHelper.bindService(new DeviceHelper.BindCallback() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                initCallback.onError(new IllegalStateException("DeviceHelper bind fail"));
            }

        });
        // Runs when the service is connected; its argument is not read. The components are built
        // in order, and initialized is set and onSuccess called only after all of them exist. A
        // RemoteException or CryptoDeviceException partway through leaves initialized unchanged
        // and reports the error instead.
        deviceHelper.setServiceListener(servicePlugged -> {
            try {
                deviceHelper.register(true);

                DX8000Terminal.this.driverManager = deviceHelper.getDeviceManager();
                DX8000Terminal.this.buzzer = new Buzzer(deviceHelper.getBeeper());
                // The LED and the contactless reader both use "USERCARD".
                DX8000Terminal.this.led = new LED(deviceHelper.getLed("USERCARD"));
                DX8000Terminal.this.printer = new CheckPrinter(deviceHelper.getVectorPrinter());
                DX8000Terminal.this.serial = new Serial();

                // This device gets the no-op pin pad and the no-op customer screen.
                DX8000Terminal.this.pinPad = new PinPadEmpty();
                DX8000Terminal.this.customerScreen = new CustomerScreenEmpty();

                // The limited pinpad and the service pinpad are created with the same KAPId and
                // the same 0 and "IPP" arguments, and together they back the crypto device.
                KAPId kapId = new KAPId(0, 0);
                PinpadLimited pinPadLimited = new PinpadLimited(context, kapId, 0, "IPP");
                final UPinpad pinPad = deviceHelper.getPinpad(kapId, 0, "IPP");

                DX8000Terminal.this.cryptoDevice = new CryptoDevice(pinPad, pinPadLimited, lifecycle, context);
                DX8000Terminal.this.cardReader = new CardReader(deviceHelper.getMagReader(), deviceHelper.getRFReader("USERCARD"), deviceHelper.getICCpuReader());

                DX8000Terminal.this.initialized = true;

                initCallback.onSuccess();
            } catch (RemoteException | CryptoDeviceException e) {
                DX8000Terminal.this.logger.error(DX8000Terminal.this.TAG, Log.getStackTraceString(e));
                initCallback.onError(e);
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void setDateTimeInternal(Context context, String date, String time) {
        try {
            // Only a six-character date and a six-character time are accepted. They are joined,
            // date first, after a "20" prefix into one string of 2 + 6 + 6 = 14 characters. Any
            // other input is ignored without a log.
            if (date != null
                    && time != null
                    && date.length() == 6
                    && time.length() == 6) {
                this.driverManager.updateSystemDatetime("20" + date + time);
            }
        } catch (RemoteException e) {
            this.logger.error(this.TAG, "SetDateTimeInternal exception " + Log.getStackTraceString(e));
        }
    }

    @Override
    public void updateSoftwareInternal(Context context, File file) {
        // A null or missing file does nothing.
        if (file != null && file.exists()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // The file is moved into the storage directory and then passed as a content URI
                // from the file provider.
                final File internalFile = FilesUtils.moveFile(file, FilesUtils.getStorageDir());
                if(internalFile.exists()) {
                    intent.setDataAndType(
                            AbstractTerminal.getInstance().getUriFromFileProvider(context, internalFile),
                            "application/vnd.android.package-archive"
                    );

                    // NEW_TASK is needed to start an activity from a context that may not be an
                    // activity. The read grant lets the receiving app open the content URI.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    context.startActivity(intent);
                }
            } catch (IOException e) {
                // A failed move is logged at info level, and nothing is launched.
                Log.i(TAG, "IOException = " + Log.getStackTraceString(e));
            }
        }
    }

}
