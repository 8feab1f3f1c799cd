/*
 * Connects this terminal's hardware layer to two bound services: a payment SDK kernel and a
 * printer service. init sets up preferences and installs empty pin pad and customer screen
 * objects, then starts both bindings. Each connect callback builds its devices and sets its own
 * flag, and whichever service connects second marks the terminal initialized and calls onSuccess.
 * A disconnect from either service clears its flag and initialized, then reports an error. Device
 * getters return fields that stay null until the matching service has connected, and the version
 * queries go through the basic-ops handle, falling back to an empty string.
 */
package com.torrovik.cardterminal.hal.p2;

import android.content.Context;
import android.content.Intent;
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
import com.torrovik.cardterminal.hal.PreferencesConstants;
import com.torrovik.cardterminal.hal.TamperStatus;
import com.torrovik.cardterminal.hal.Terminal;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.p2.cryptodevice.CryptoDevice;
import com.sdk.common.utils.BundleUtils;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import hw.basicopt.BasicOpt;

import app.error.ContextInitializer;
import app.error.Lifecycle;

import app.log.Logger;

import app.storage2.FilesUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import paykernel.PayKernel;

import prefs.PreferenceStore;

public class P2Terminal extends AbstractTerminal implements TamperStatus {
    /**
     * Built from Terminal's canonical name rather than this class, so log lines from here carry
     * that tag; getLogTag hands the same value to other classes.
     */
    private static final String TAG = Terminal.class.getCanonicalName();

    private CheckPrinter printer;
    private CardReader cardReader;
    private BaseCryptoDevice cryptoDevice;
    private BasicOpt basicOptV2;
    private LED led;
    private Buzzer buzzer;
    private PinPadEmpty pinPad;
    private CustomerScreenEmpty customerScreen;

    /**
     * Fixed port type that getDukptSerialPort puts into every port descriptor it builds.
     */
    private final BaseSerial.PortType portType = BaseSerial.PortType.RS232;

    /**
     * Static lock used only by getInstance while it creates the shared instance.
     */
    private static final Object mutex = new Object();

    /**
     * Set by the printer connect callback and cleared on printer disconnect; the SDK callback
     * reads it to decide whether both services are up.
     */
    private final AtomicBoolean isBindPrintService = new AtomicBoolean(false);
    /**
     * Set by the SDK connect callback once its devices exist and cleared on SDK disconnect; the
     * printer callback reads it.
     */
    private final AtomicBoolean isBindSDKService = new AtomicBoolean(false);

    /**
     * Double-checked creation: ourInstance is read once without the lock and checked again under
     * mutex, so concurrent first calls build only one P2Terminal.
     */
    public static AbstractTerminal getInstance() {
        AbstractTerminal result = ourInstance;
        if (result == null) {
            synchronized (mutex) {
                result = ourInstance;
                if (result == null)
                    ourInstance = result = new P2Terminal();
            }
        }
        return result;
    }

    @Nullable
    @Override
    public BaseCryptoDevice getCryptoDeviceInternal() {
        return cryptoDevice;

    }

    @Override
    public String[] getPermissions() {
        // An empty array, not null: this terminal asks for no runtime permissions.
        return new String[0];
    }

    @Override
    public void init(Context applicationContext, Lifecycle lifecycle,
                     ContextInitializer preferencesInitializer, InitCallback initCallback) {
        // Both preference stores are set up before either service binding starts.
        setPreferences(lifecycle);
        setEncryptPreferences(preferencesInitializer);
        // Pin pad and customer screen have no service behind them here; empty implementations are
        // installed at once, so their getters return non-null even before any service connects.
        pinPad = new PinPadEmpty();
        customerScreen = new CustomerScreenEmpty();
        // Both bindings report asynchronously through initCallback. A binding that fails to start
        // calls onError right away, while onSuccess fires only after both connect callbacks have
        // run.
        bindPaySDKService(applicationContext, initCallback);
        bindPrintService(applicationContext, initCallback);
    }

    @Override
    public BaseSerial.Port getDukptSerialPort(Context context) {
        // The stored setting is a device path, with "/dev/ttyUSB1" used when it is unset.
        // BundleUtils splits it into a device prefix and an index for the port descriptor.
        String dkptPort = PreferenceStore.getString(context,
                PreferencesConstants.SETTING_DUKPT_PORT, "/dev/ttyUSB1");

        return new BaseSerial.Port(portType,
                BundleUtils.extractDevicePrefix(dkptPort),
                BundleUtils.parseDeviceIndex(dkptPort));
    }

    /**
     * Left empty, so setting date and time has no effect on this terminal.
     */
    @Override
    public void setDateTimeInternal(@NotNull Context context, @NotNull String date, @NotNull String time) {
    }

    @Override
    public void updateSoftwareInternal(Context context, File updatePackage) {
        // A null or missing package is ignored without any report.
        if (updatePackage != null && updatePackage.exists()) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The package is moved into the app storage directory first, and the installer is
                // started only if the moved file exists.
                File file = FilesUtils.moveFile(updatePackage, FilesUtils.getStorageDir());

                if (file.exists()) {
                    // A file-provider content URI with the APK MIME type lets the system package
                    // installer open the file.
                    intent.setDataAndType(AbstractTerminal.getInstance().getUriFromFileProvider(context, file), "application/vnd.android.package-archive");
                    // NEW_TASK is needed because the context passed in need not be an Activity.
                    // The read-URI grant lets the installer read the provider URI.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                }
            } catch (IOException e) {
                // A failed move is only logged; the caller gets no error and no installer is
                // started.
                Log.i(TAG, "IOException = " + Log.getStackTraceString(e));
            }
        }
    }

    public static String getLogTag() {
        return TAG;
    }

    public void bindPaySDKService(Context context, InitCallback initCallback) {
        // initPaySDK returns false when the binding cannot be started, which is reported as an
        // error below.
        PayKernel payKernel = PayKernel.getInstance();
        if (!payKernel.initPaySDK(context, new PayKernel.ConnectCallback() {
            @Override
            public void onConnectPaySDK() {
                Logger.getInstance().info(TAG, "onConnectPaySDK...");

                // Crypto device, basic-ops handle, card reader, buzzer and LED are all built from
                // the kernel's handles before the flag is set.
                cryptoDevice = new CryptoDevice(payKernel.securityOpt, payKernel.pinPadOpt);
                setBasicOptV2(P2Terminal.this, payKernel.basicOpt);
                cardReader = new CardReader(payKernel.readCardOpt);
                setBuzzer(P2Terminal.this, new Buzzer(payKernel.basicOpt));
                setLed(P2Terminal.this, new LED(payKernel.basicOpt));

                // Set only after the devices above exist, so when the printer callback finds it
                // true, those devices can already be reached.
                isBindSDKService.set(true);

                // If the printer is not bound yet, success is left to the printer's connect
                // callback.
                if (isBindPrintService.get()) {
                    initialized = true;
                    initCallback.onSuccess();
                }
            }

            @Override
            public void onDisconnectPaySDK() {
                // The devices built on connect are left in their fields; only the flag and
                // initialized are cleared.
                Logger.getInstance().error(TAG, "onDisconnectPaySDK...");

                isBindSDKService.set(false);
                initialized = false;
                initCallback.onError(new RuntimeException("onDisconnectPaySDK"));
            }
        })) {
            Logger.getInstance().error(TAG, "bindPaySDKService failed");
            initCallback.onError(new RuntimeException("bindPaySDKService failed"));
        }
    }

    private void bindPrintService(Context context, InitCallback initCallback) {
        try {
            if (!InnerPrinterManager.SingletonContainer.instance.bindService(context, new InnerPrinterCallback(0) {
                @Override
                public void onConnected(SunmiPrinterService service) {
                    // The printer is set before the flag, so the SDK callback can rely on it once
                    // it sees the flag true.
                    setPrinter(P2Terminal.this, new CheckPrinter(service));

                    isBindPrintService.set(true);

                    // Success is reported here only when the SDK service is already connected;
                    // otherwise the SDK callback reports it.
                    if (isBindSDKService.get()) {
                        initialized = true;
                        initCallback.onSuccess();
                    }
                }

                @Override
                public void onDisconnected() {
                    // Clears the flag so a later SDK connect cannot report success while the
                    // printer is down.
                    isBindPrintService.set(false);
                    initialized = false;
                    initCallback.onError(new RuntimeException("onDisconnectPrintService"));
                }
            })) {
                Logger.getInstance().error(TAG, "bindPrintService failed");
                initCallback.onError(new RuntimeException("bindPrintService failed"));
            }

        } catch (InnerPrinterException | NoClassDefFoundError e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            initCallback.onError(e);
        }
    }

    @Nullable
    @Override
    public BaseCardReader getCardReaderInternal() {
        return (BaseCardReader) cardReader;
    }

    @Nullable
    @Override
    public BaseSerial getSerialInternal() {
        // No serial device is provided here; callers get null.
        return null;
    }

    @Nullable
    @Override
    public BaseCheckPrinter getPrinterInternal() {
        return printer;
    }

    @Nullable
    @Override
    public BaseBuzzer getBuzzerInternal() {
        return buzzer;
    }

    @Nullable
    @Override
    public BasePinPad getPinPadInternal() {
        return pinPad;
    }

    @Nullable
    @Override
    public BaseCustomerScreen getCustomerScreenInternal() {
        return customerScreen;
    }

    @Override
    public String getVendor() {
        // Fixed vendor string, whatever the connected hardware reports.
        return "SUNMI";
    }

    @Override
    public String getSNInternal() {
        // basicOptV2 is set only when the SDK connects. Before that, or when the remote call
        // fails, the serial number is an empty string.
        if (basicOptV2 != null) {
            try {
                return basicOptV2.echo("SN");
            } catch (RemoteException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    @Override
    public String getTamperMessage() {
        // Always "-" for this terminal.
        return "-";
    }

    @Override
    public String getModelInternal() {
        if (basicOptV2 != null) {
            try {
                return basicOptV2.echo("DeviceModel");
            } catch (RemoteException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    @Override
    public String getFirmware() {
        if (basicOptV2 != null) {
            try {
                return basicOptV2.echo("FirmwareVersion");
            } catch (RemoteException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    @Nullable
    @Override
    public BaseLED getLEDInternal() {
        return led;
    }

    @Override
    public String getInfo() {
        if (basicOptV2 != null) {
            try {
                // Five echo queries joined one per line. If any call throws RemoteException, the
                // whole result is an empty string, not a partial listing.
                return "Boot version    : " + basicOptV2.echo("BootVersion") + "\n"
                        + "Hardware version: " + basicOptV2.echo("HardwareVersion") + "\n"
                        + "Baseband version: " + basicOptV2.echo("BASE_VER") + "\n"
                        + "Term status     : " + basicOptV2.echo("TermStatus") + "\n"
                        + "Software version: " + basicOptV2.echo("SMVersion");
            } catch (RemoteException e) {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * These static setters take the instance explicitly; the service callbacks call them with
     * P2Terminal.this.
     */
    public static void setPrinter(P2Terminal p2Terminal, CheckPrinter checkPrinter) {
        p2Terminal.printer = checkPrinter;
    }

    public static void setCardReader(P2Terminal p2Terminal, CardReader cardReader) {
        p2Terminal.cardReader = cardReader;
    }

    public static void setBasicOptV2(P2Terminal p2Terminal, BasicOpt basicOptV2) {
        p2Terminal.basicOptV2 = basicOptV2;
    }

    public static void setLed(P2Terminal p2Terminal, LED led) {
        p2Terminal.led = led;
    }

    public static void setBuzzer(P2Terminal p2Terminal, Buzzer buzzer) {
        p2Terminal.buzzer = buzzer;
    }

    public static void setCryptoDevice(P2Terminal p2Terminal, BaseCryptoDevice cryptoDevice) {
        p2Terminal.cryptoDevice = cryptoDevice;
    }

    /**
     * Returns the live flag object, not a copy, so callers can read or change the binding state
     * directly.
     */
    public static AtomicBoolean getIsBindPrintService(P2Terminal p2Terminal){
        return p2Terminal.isBindPrintService;
    }

    public static AtomicBoolean getIsBindSDKService(P2Terminal p2Terminal){
        return p2Terminal.isBindSDKService;
    }
}
