/*
 * Implements the i9100 terminal as a lazily created singleton. Its init builds the device
 * components, registers a USB-detach receiver and then lets setupPinpad choose between the
 * external MP70 pin pad and the internal hardware. Both switch methods hand a complete component
 * set to the pinpadManager lambda, which replaces six shared fields together. They also record the
 * active source in currentPinpadStatus, so repeated connection events do nothing. After init, the
 * MP70 connection callback and the detach broadcast drive later switches, and the getters return
 * whichever set was stored last.
 */
package com.torrovik.cardterminal.hal.i9100;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.device.DeviceManager;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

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
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.cardterminal.hal.i9100.cryptodevice.CryptoDevice;
import com.torrovik.cardterminal.hal.i9100.cryptodevice.OnlinePinEntryHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import app.error.ContextInitializer;
import app.error.Lifecycle;
import app.log.Logger;
import app.pinpad.mp70.PinPadMP70;

public class I9100Terminal extends AbstractTerminal implements TamperStatus {

    /**
     * Class-wide monitor used only by getInstance, so that concurrent first calls create a single
     * terminal.
     */
    private static final Object lock = new Object();
    /**
     * Single place where the pin pad, crypto device, card reader, buzzer, LED and customer screen
     * are swapped together, logging for each whether a non-null value arrived; both switch methods
     * route through it so the getters return a set that came from one source.
     */
    private final PinpadManager pinpadManager = (pinPad, cryptoDevice, cardReader, buzzer, led, customerScreen) -> {
        this.pinPad = pinPad;
        Logger.getInstance().info(TAG, "Load pinPad " + (this.pinPad == null ? "Failed" : "Success"));
        this.cryptoDevice = cryptoDevice;
        Logger.getInstance().info(TAG, "Load cryptoDevice " + (this.cryptoDevice == null ? "Failed" : "Success"));
        this.cardReader = cardReader;
        Logger.getInstance().info(TAG, "Load cardReader: " + (this.cardReader == null ? "Failed" : "Success"));
        this.buzzer = buzzer;
        Logger.getInstance().info(TAG, "Load buzzer: " + (this.buzzer == null ? "Failed" : "Success"));
        this.led = led;
        Logger.getInstance().info(TAG, "Load led: " + (this.led == null ? "Failed" : "Success"));
        this.customerScreen = customerScreen;
        Logger.getInstance().info(TAG, "Load customerScreen " + (this.customerScreen == null ? "Failed" : "Success"));
    };

    public static void setFlag(boolean isComingFromSerial) {}

    /**
     * Builds a new CryptoDevice on every call and hands iv first and pinBlock second to its
     * handler, so the two arguments are swapped relative to this method's own order; the checked
     * CryptoDeviceException becomes a RuntimeException so the method can serve as the pin-block
     * lambda given to PinPadMP70.
     */
    public static byte[] computePinBlock(byte[] pinBlock, byte[] iv) {
        try {
            OnlinePinEntryHandler onlinePinEntryHandler = (OnlinePinEntryHandler) new CryptoDevice().getOnlinePinEntryHandler();
            return onlinePinEntryHandler.getPinBlock(iv, pinBlock);
        } catch (CryptoDeviceException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Callback shape used by pinpadManager: the six components that must change together when the
     * pin pad source changes.
     */
    public interface PinpadManager {
        void setPinpadStatus(BasePinPad pinPad, BaseCryptoDevice cryptoDevice, BaseCardReader cardReader, BaseBuzzer buzzer, BaseLED led, BaseCustomerScreen customerScreen);
    }

    /**
     * Substrings matched against getModelInternal by checkExternalPinpadCompatibility; a model
     * containing any entry may try the external pin pad.
     */
    private final String[] modelsCompatibleWithExternalPinpad = new String[]{
            "i9100"
    };


    /**
     * Created in init; getFirmware dereferences it, so it needs init to have run first.
     */
    private DeviceManager deviceManager;
    /**
     * Built in the constructor but only registered with the system in init, through
     * registerUsbReceiver.
     */
    private BroadcastReceiver usbReceiver;

    private BaseBuzzer buzzer;
    private BaseCardReader cardReader;
    private BaseCryptoDevice cryptoDevice;
    private BaseCustomerScreen customerScreen;
    private BaseLED led;
    private Serial serial;
    private BasePinPad pinPad;
    private CheckPrinter printer;

    /**
     * Static entry used by the detach receiver to run the private internal switch on a given
     * instance.
     */
    public static void fallbackToInternalPinpad(I9100Terminal instance){
        instance.switchToInternalPinpad();
    }

    /**
     * Double-checked creation: the unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two racing threads from each creating one.
     */
    public static AbstractTerminal getInstance() {
        if (ourInstance == null) {
            synchronized (lock) {
                if (ourInstance == null) {
                    ourInstance = new I9100Terminal();
                }
            }
        }
        return ourInstance;
    }
    /**
     * The status starts as NOT_INITIALIZED so that the first switch to either source passes the
     * guard in the switch methods.
     */
    public I9100Terminal() {
        super();
        usbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Objects.equals(action, UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                    Logger.getInstance().debug(TAG, "ACTION_USB_DEVICE_DETACHED received");
                    // A detach while already internal only logs, because switchToInternalPinpad
                    // checks the current status first.
                    fallbackToInternalPinpad(I9100Terminal.this);
                }
            }
        };
        currentPinpadStatus = PinpadStatus.NOT_INITIALIZED;
    }

    /**
     * A registration failure is only logged, so init goes on without the detach fallback.
     */
    private void registerUsbReceiver(Context context) {
        Logger.getInstance().debug(TAG, "Registering USB receiver");
        try {
            IntentFilter intentFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
            context.registerReceiver(usbReceiver, intentFilter);
            Logger.getInstance().debug(TAG, "USB receiver registered successfully");
        } catch (Exception e) {
            Logger.getInstance().error(TAG, "Failed to register USB receiver: " + e.getMessage());
        }
    }

    /**
     * Which component set the pinpadManager last installed.
     */
    public enum PinpadStatus{
        INTERNAL,
        EXTERNAL,
        NOT_INITIALIZED
    };

    private PinpadStatus currentPinpadStatus;

    /**
     * Every path ends on either the external or the internal pin pad; init reports success after
     * it, and connection changes only switch the components.
     */
    private void setupPinpad(InitCallback callback, Context context, Lifecycle lifecycle) {
        // An incompatible model goes straight to the internal set without touching PinPadMP70.
        if(checkExternalPinpadCompatibility()){
            try {
                // The cryptoDevice passed here is the internal CryptoDevice that init creates just
                // before calling this method; the connection callback maps true to the external
                // set and false to the internal one.
                pinPad = PinPadMP70.getOrCreate(context, cryptoDevice,
                        (isConnected) -> {
                            if (isConnected) {
                                Logger.getInstance().debug(TAG, "switchToExternalPinpad");

                                switchToExternalPinpad();
                            } else {
                                Logger.getInstance().debug(TAG, "switchToInternalPinpad");

                                switchToInternalPinpad();
                            }
                            return null;
                        },
                        (pinBlock, iv) -> computePinBlock(pinBlock, iv));

                // The connection result is reported through the status callback above
                pinPad.open(context, (r) -> {});
            } catch (CryptoDeviceException tErr) {
                // Only CryptoDeviceException is caught here; any other exception from getOrCreate
                // or open reaches the catch in init and is reported through callback.onError.
                Logger.getInstance().debug(TAG, "The try to open external pinpad finished with result " + tErr.getMessage());

                switchToInternalPinpad();
            }
        } else {
            switchToInternalPinpad();
        }
    }

    /**
     * If pinPad is not an MP70, for example because a fallback installed PinPadEmpty, the existing
     * MP70 is fetched with requireInstance, and every other component is then taken from that pin
     * pad.
     */
    private void switchToExternalPinpad(){
        if(this.currentPinpadStatus != PinpadStatus.EXTERNAL){
            if(!(this.pinPad instanceof PinPadMP70))
                this.pinPad = PinPadMP70.requireInstance();

            Logger.getInstance().verbose(TAG, "Switching to external pinpad");
            this.pinpadManager.setPinpadStatus(
                this.pinPad,
                this.pinPad.getCryptoDevice(),
                this.pinPad.getCardReader(),
                this.pinPad.getBuzzer(),
                this.pinPad.getLed(),
                this.pinPad.getCustomerScreen()
            );
            // Set only after the swap, so a failure inside it leaves the old status and a later
            // event can retry.
            this.currentPinpadStatus = PinpadStatus.EXTERNAL;
        } else {
            Logger.getInstance().debug(TAG, "Already using external pinpad");
        }
    }

    /**
     * An existing internal CryptoDevice is reused, while one taken from the MP70 is replaced; the
     * card reader, buzzer and LED are new objects on each switch, and the pin pad and customer
     * screen are empty placeholders.
     */
    private void switchToInternalPinpad(){
        if(this.currentPinpadStatus != PinpadStatus.INTERNAL){
            Logger.getInstance().verbose(TAG, "Switching to internal pinpad");
            if(!(this.cryptoDevice instanceof CryptoDevice)){
                this.cryptoDevice = new CryptoDevice();
            }
            pinpadManager.setPinpadStatus(new PinPadEmpty(), this.cryptoDevice, new CardReader(), new Buzzer(), new LED(), new CustomerScreenEmpty());
            this.currentPinpadStatus = PinpadStatus.INTERNAL;
        } else {
            Logger.getInstance().debug(TAG, "Already using internal pinpad");
        }
    }

    /**
     * Example: getModelInternal returns "i9100" and "i9100".contains("i9100") is true, so on this
     * class the method returns true.
     */
    public boolean checkExternalPinpadCompatibility(){
        String deviceModel = getModelInternal();
        for (String model : this.modelsCompatibleWithExternalPinpad){
            if(deviceModel.contains(model)){
                return true;
            }
        }
        return false;
    }



    @Override
    public BaseBuzzer getBuzzerInternal() {
        return buzzer;
    }

    @Override
    public BaseCardReader getCardReaderInternal() {
        return cardReader;
    }

    @Override
    public BaseCryptoDevice getCryptoDeviceInternal() {
        return cryptoDevice;
    }

    @Override
    public BaseCustomerScreen getCustomerScreenInternal() {
        return customerScreen;
    }

    @Override
    public String getFirmware() {
        return String.valueOf(deviceManager.getVersionCode());
    }

    /**
     * Returns three labelled lines joined by newlines, or an empty string if reading any property
     * throws.
     */
    @Override
    public String getInfo() {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("OS              : ").append(Build.VERSION.RELEASE).append("\n");
            sb.append("Kernel version  : ").append(System.getProperty("os.version")).append("\n");
            sb.append("ID              : ").append(Build.ID);
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public BaseLED getLEDInternal() {
        return led;
    }

    @Override
    public String getModelInternal() {
        return "i9100";
    }

    /**
     * Starts from 11 entries; below API 31 it adds three more, and at API 28 or above it adds
     * another three. Example: API 30 gets 17, while API 26 and API 33 each get 14.
     */
    @Override
    public String[] getPermissions() {
        List<String> permissionList = new ArrayList<>(Arrays.asList(
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET",
                "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.CHANGE_NETWORK_STATE",
                "android.permission.BROADCAST_STICKY",
                "android.permission.CAMERA",
                "android.permission.VIBRATE",
                "android.permission.NFC"
        ));
        if(android.os.Build.VERSION.SDK_INT<31) {
            permissionList.add("android.permission.SYSTEM_ALERT_WINDOW");
            permissionList.add("android.permission.CALL_PHONE");
            permissionList.add("android.permission.CLOUDPOS_CONTACTLESS_CARD");
        }
        if(android.os.Build.VERSION.SDK_INT>=28) {
            permissionList.add("android.permission.FOREGROUND_SERVICE");
            permissionList.add("android.permission.ACCESS_FINE_LOCATION");
            permissionList.add("android.permission.ACCESS_COARSE_LOCATION");
        }
        return permissionList.toArray(new String[0]);
    }

    @Override
    public BasePinPad getPinPadInternal() {
        return pinPad;
    }

    @Override
    public BaseCheckPrinter getPrinterInternal() {
        return printer;
    }

    @Override
    public String getSNInternal() {
        // Reads the Android Build.SERIAL field directly.
        return Build.SERIAL;
    }

    @Override
    public BaseSerial getSerialInternal() {
        return serial;
    }

    @Override
    public String getTamperMessage() {
        return "";
    }

    /**
     * Falls back to the fixed text "no vendor" if reading Build.BRAND throws, logging the stack
     * trace.
     */
    @Override
    public String getVendor() {
        try {
            return Build.BRAND;
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            return "no vendor";
        }
    }

    @Override
    public boolean hasOverlayCapability() {
        return false;
    }

    /**
     * Preferences are set up before the try block, so a failure there is not routed to
     * callback.onError. The components built below may be replaced by whichever switch setupPinpad
     * triggers.
     */
    @Override
    public void init(Context context, Lifecycle lifecycle, ContextInitializer contextInitializer, InitCallback callback) {
        setPreferences(lifecycle);
        setEncryptPreferences(contextInitializer);
        try {
            deviceManager = new DeviceManager();
            registerUsbReceiver(context);

            this.buzzer = new Buzzer();
            Logger.getInstance().info(TAG, "Load buzzer: " + (this.buzzer == null ? "Failed" : "Success"));
            this.led = new LED();
            Logger.getInstance().info(TAG, "Load led: " + (this.led == null ? "Failed" : "Success"));
            this.cardReader = new CardReader();
            Logger.getInstance().info(TAG, "Load cardReader: " + (this.cardReader == null ? "Failed" : "Success"));
            this.printer = new CheckPrinter(context);
            Logger.getInstance().info(TAG, "Load printer: " + (this.printer == null ? "Failed" : "Success"));
            this.serial = new Serial();
            Logger.getInstance().info(TAG, "Load serial: " + (this.serial == null ? "Failed" : "Success"));
            // Must exist before setupPinpad, because that method passes this field to
            // PinPadMP70.getOrCreate.
            this.cryptoDevice = new CryptoDevice();
            // An exception from this vendor call aborts init before the pin pad is set up and goes
            // to callback.onError.
            deviceManager.setSettingProperty("persist-persist.sys.urv.display.over.apps","com.torrovik.cardterminal");

            setupPinpad(callback, context, lifecycle);

            // Success is reported here only, once per init call.
            initialized = true;
            callback.onSuccess();
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            callback.onError(e);
        }
    }

    @Override
    public void setDateTimeInternal(Context context, String date, String time) {
        // Expects two 6-character strings, a date as YYMMDD and a time as HHMMSS; a null or
        // different-length input makes the method do nothing.
        if (date != null && time != null && date.length() == 6 && time.length() == 6) {
            // Array con [year, month, day, hour, minute, second]
            int[] dateTimeParts = new int[6];
            String dateTimeStr = date + time;

            // Splits the 12 characters into six 2-digit pairs; a pair that does not parse stays 0
            // in the array.
            for (int i = 0; i < 6; i++) {
                String part = dateTimeStr.substring(i * 2, i * 2 + 2);
                try {
                    dateTimeParts[i] = Integer.parseInt(part);
                } catch (Exception e) {
                    // Mantener 0 por defecto
                }
            }

            Calendar cal = Calendar.getInstance();
            // Pair 0 is the year offset from 2000 and pair 1 is a 1-based month, so "07" becomes
            // Calendar month 6; the result uses the default time zone.
            cal.set(
                    dateTimeParts[0] + 2000,
                    dateTimeParts[1] - 1,
                    dateTimeParts[2],
                    dateTimeParts[3],
                    dateTimeParts[4],
                    dateTimeParts[5]
            );

            long timestamp = cal.getTimeInMillis();
            // A local DeviceManager shadows the field, so this works even if init has not run.
            DeviceManager deviceManager = new DeviceManager();
            deviceManager.setCurrentTime(timestamp);
        }
    }

    @Override
    public void updateSoftwareInternal(Context context, File file) {
        // A null or missing file returns silently without any error.
        if (file == null || !file.exists()) {
            return;
        }

        try {
            // On API 26 and above, without the install permission the method only opens the
            // settings screen for it and returns; the caller must call again after the user grants
            // it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!context.getPackageManager().canRequestPackageInstalls()) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri fileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(context,
                        "com.torrovik.cardterminal.fileprovider", file );
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                fileUri = Uri.fromFile(file);
            }

            intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            // Failures are only printed, and the caller gets no signal.
            e.printStackTrace();
        }
    }
}
