/*
 * Adapts a Topwise cloudpos device to AbstractTerminal. init binds the device service, then on a
 * worker thread takes each AIDL manager from DeviceServiceManager and wraps it in a peripheral
 * object: buzzer, card reader, printer, crypto device, LED and serial. The PIN pad and customer
 * screen get empty implementations. The get...Internal accessors only return those fields, so they
 * stay null until that thread finishes and calls callback.onSuccess. Date setting and software
 * updates go out as Android broadcasts and intents.
 */
package com.torrovik.cardterminal.hal.t1;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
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
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.t1.cryptodevice.CryptoDevice;
import com.topwise.cloudpos.aidl.buzzer.AidlBuzzer;
import com.topwise.cloudpos.aidl.iccard.AidlICCard;
import com.topwise.cloudpos.aidl.led.AidlLed;
import com.topwise.cloudpos.aidl.magcard.AidlMagCard;
import com.topwise.cloudpos.aidl.pinpad.AidlPinpad;
import com.topwise.cloudpos.aidl.printer.AidlPrinter;
import com.topwise.cloudpos.aidl.printer.PrintTemplate;
import com.topwise.cloudpos.aidl.rfcard.AidlRFCard;
import com.topwise.cloudpos.aidl.system.AidlSystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import app.error.ContextInitializer;
import app.error.Lifecycle;

import app.storage2.FilesUtils;

public class T1Terminal extends AbstractTerminal implements TamperStatus {
    /**
     * Assigned near the end of init's worker thread. getFirmware, getInfo and getSNInternal all
     * read it, so they rely on init having completed.
     */
    private AidlSystem systemInfo;
    private CheckPrinter checkPrinter;
    private Serial serial;
    private LED led;
    /**
     * The PIN pad and customer screen use the shared empty implementations, not device-backed
     * ones.
     */
    private PinPadEmpty pinPad;
    private CardReader cardReader;
    private Buzzer buzzer;
    private CryptoDevice cryptoDevice;
    private CustomerScreenEmpty customerScreen;

    private static final Object mutex = new Object();

    /**
     * This method intend to get an instance of AbstractTerminal.
     * **/
    static public AbstractTerminal getInstance() {
        // Double-checked lazy creation. The inherited ourInstance is read once outside the lock
        // and, only if it is null, checked again under mutex, so two threads that both saw null
        // still create a single T1Terminal.
        AbstractTerminal result = ourInstance;
        if (result == null) {
            synchronized (mutex) {
                result = ourInstance;
                if (result == null) {
                    result = new T1Terminal();
                    ourInstance = result;
                }
            }
        }
        return result;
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
        try {
            // Reports the security driver version as the firmware. A RemoteException gives null
            // here, while getSNInternal gives an empty string.
            return systemInfo.getSecurityDriverVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String getInfo() {
        String typeStr = "";
        try {
            // The three values are joined in one expression. Any failure, including systemInfo not
            // yet set, therefore returns an empty string rather than partial text.
            typeStr = "Kernel version  : " + systemInfo.getAndroidKernelVersion() + "\n"
                    + "Hardware version: " + systemInfo.getHardWireVersion() + "\n"
                    + "SDK version     : " + systemInfo.getCurSdkVersion();
        } catch (Exception e) {
            typeStr = "";
        }
        return typeStr;
    }

    @Override
    public BaseLED getLEDInternal() {
        return led;
    }

    @Override
    public String getModelInternal() {
        return "T1_2";
    }

    @Override
    public String getVendor() {
        return null;
    }

    @Override
    public String[] getPermissions() {
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.VIBRATE,
                Manifest.permission.NFC,
                Manifest.permission.READ_PHONE_STATE
        ));

        // FOREGROUND_SERVICE was introduced in API 28 (P), so it is added only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            list.add(Manifest.permission.FOREGROUND_SERVICE);
        }

        return list.toArray(new String[0]);
    }

    @Override
    public BasePinPad getPinPadInternal() {
        return pinPad;
    }

    @Override
    public BaseCheckPrinter getPrinterInternal() {
        return checkPrinter;
    }

    @Override
    public String getSNInternal() {
        try {
            return systemInfo.getSerialNo();
        } catch (RemoteException e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public BaseSerial getSerialInternal() {
        return serial;
    }

    @Override
    public String getTamperMessage() {
        return null;
    }

    @Override
    public void init(Context context, Lifecycle preferences, ContextInitializer encryptPreferences, InitCallback callback) {
        setPreferences(preferences);
        setEncryptPreferences(encryptPreferences);
        // If binding cannot start, init reports onError and returns without creating any
        // peripheral or starting the worker thread.
        if (!DeviceServiceManager.getInstance().bindDeviceService(context)) {
            callback.onError(new Exception("DeviceService was not attached"));
            return;
        }

        // The rest runs off the caller's thread, and callback.onSuccess is invoked from this
        // worker thread, not from the thread that called init.
        new Thread(() -> {
            // Wait until the device service is bound
            while (!DeviceServiceManager.getInstance().isBind()) ;
            AidlBuzzer baseBuzzer = DeviceServiceManager.getInstance().getBuzzer();
            buzzer = new Buzzer(baseBuzzer);

            AidlMagCard aidlMagCard = DeviceServiceManager.getInstance().getMagCardReader();
            AidlICCard aidlICCard = DeviceServiceManager.getInstance().getICCardReader();
            AidlRFCard aidlrfCard = DeviceServiceManager.getInstance().getRfCardReader();
            cardReader = new CardReader(aidlMagCard, aidlICCard, aidlrfCard);

            AidlPrinter printManager = DeviceServiceManager.getInstance().getPrintManager();
            AssetManager am = context.getAssets();
            // The print template is initialized with the cour.ttf asset before the CheckPrinter
            // wrapper is created.
            Typeface kt = Typeface.createFromAsset(am, "cour.ttf");
            PrintTemplate.getInstance().init(context, kt);
            checkPrinter = new CheckPrinter(printManager);

            // Pinpad manager index 0 is used. The preferences passed on here let DUKPTOperator
            // read the DUKPT setting.
            AidlPinpad pinpadManager = DeviceServiceManager.getInstance().getPinpadManager(0);
            cryptoDevice = new CryptoDevice(pinpadManager, preferences, context);

            AidlLed ledManager = DeviceServiceManager.getInstance().getLed();
            led = new LED(ledManager);

            serial = new Serial();
            systemInfo = DeviceServiceManager.getInstance().getSystemManager();
            pinPad = new PinPadEmpty();
            customerScreen = new CustomerScreenEmpty();
            // Set after every field above is assigned and just before onSuccess.
            initialized = true;

            callback.onSuccess();
        })
                .start();
    }

    /**
     * Expects date and time as six characters each, and ignores anything else. The twelve
     * characters are read as six two-digit fields: year (added to 2000), month, day, hour, minute
     * and second.
     */
    @Override
    public void setDateTimeInternal(Context context, String date, String time) {
        //Validations
        if (date == null || time == null || date.length() != 6 || time.length() != 6)
            return;
        int[] d;
        d = new int[6];
        String dtStr = date.concat(time);
        // A pair that fails to parse leaves its field at 0, the array's initial value.
        for (int i = 0; i < 6; i++) {
            String dstr = dtStr.substring(i * 2, i * 2 + 2);
            try {
                d[i] = Integer.parseInt(dstr);
            } catch (Exception e) {
                //Aquí no debe hacer nada
            }
        }
        Calendar dateTimeCalendar = Calendar.getInstance();
        // The month is converted from 1-based to Calendar's 0-based form, so a month field of 12
        // becomes 11. Milliseconds are not set here and keep the current instant's value.
        dateTimeCalendar.set(d[0] + 2000, d[1] - 1, d[2], d[3], d[4], d[5]);
        // The epoch milliseconds go in the system_time extra of an implicit broadcast. This method
        // does not wait for or check any receiver.
        Intent setTimeIntent  = new Intent(   "com.sfexpress.setSystemTime");
        setTimeIntent.putExtra("system_time", dateTimeCalendar.getTimeInMillis());
        context.sendBroadcast(setTimeIntent);
    }

    @Override
    public void updateSoftwareInternal(Context context, File file) {
        // A null or missing file is ignored silently.
        if (file != null && file.exists()) {
            try {
                Intent upAppsIntent = new Intent(Intent.ACTION_VIEW);
                // The package is first moved into FilesUtils' storage directory, and only a moved
                // file that exists is handed to the installer.
                File upFile = FilesUtils.moveFile(file, FilesUtils.getStorageDir());
                if (upFile.exists()) {
                    upAppsIntent.setDataAndType(AbstractTerminal.getInstance().getUriFromFileProvider(context, upFile), "application/vnd.android.package-archive");
                    // NEW_TASK is needed because context may not be an Activity. The read grant
                    // lets the installer open the FileProvider content URI.
                    upAppsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    upAppsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(upAppsIntent);
                }
            } catch (IOException e) {
                // A failed move is logged at info level and not rethrown, so callers get no signal
                // that the update did not start.
                Log.i(TAG, "IOException = " + Log.getStackTraceString(e));
            }
        }
    }
}
