/*
 * Provides the N5-family terminal as a lazily created singleton whose hardware wrappers are built
 * by init. init loads the preferences, fetches the vendor device engine and wraps its pin pad,
 * printer, card reader, beeper and LED. It then adds a serial port plus an empty pin pad and
 * customer screen, and reports success or failure through the callback. The getters return these
 * wrappers, which stay null until init succeeds, and the device info getters read the engine on
 * each call, so they also need a finished init.
 */
package com.torrovik.cardterminal.hal.n5;

import android.content.Context;
import android.content.Intent;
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
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.n5.cryptodevice.CryptoDevice;
import com.sdk.common.utils.BundleUtils;

import prefs.PreferenceStore;

import app.device2.DeviceApi;
import app.device2.PrinterManager;

import java.io.File;
import java.io.IOException;

import app.error.ContextInitializer;
import app.error.Lifecycle;

import pinpad.PinpadDevice;
import pinpad.KeyStorage;

import app.printer2.PrinterDriver;

import sound.Beeper;
import led2.LedController;

import app.log.Logger;

import app.storage2.FilesUtils;

public class N5Terminal extends AbstractTerminal implements TamperStatus {

    /**
     * Lock guarding creation of the shared instance.
     */
    private static final Object mutex = new Object();

    private Buzzer buzzer;
    private LED led;
    private CheckPrinter printer;
    private CardReader cardReader;
    private CryptoDevice cryptoDevice;
    private DeviceApi deviceEngine;
    private Serial serial;
    private PinPadEmpty pinPad;
    private CustomerScreenEmpty customerScreen;

    /**
     * Every DUKPT port built here is RS232.
     */
    private final BaseSerial.PortType portType = BaseSerial.PortType.RS232;


    public static AbstractTerminal getInstance(){
        // The shared field is read into a local once, then checked again under the lock before an
        // instance is created, so racing threads do not each build one.
        AbstractTerminal result=ourInstance;
        if(result==null) {
            synchronized (mutex)  {
                result =ourInstance;
                if(result==null)
                    ourInstance =result=new N5Terminal();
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
    public BaseSerial.Port getDukptSerialPort(Context context) {
        // Falls back to /dev/ttyUSB1 when no port is saved; BundleUtils splits the name into the
        // device prefix and index used for the port.
        String dukptPortName = PreferenceStore.getString(context, PreferencesConstants.SETTING_DUKPT_PORT,"/dev/ttyUSB1");
        return new BaseSerial.Port(portType, BundleUtils.extractDevicePrefix(dukptPortName), BundleUtils.parseDeviceIndex(dukptPortName));
    }

    @Override
    public String getFirmware() {
        return deviceEngine.getDeviceInfo().appVersion;
    }

    @Override
    public String getInfo() {
        // Reads the device info once per field and ends with the tamper message, which is always
        // "-".
        return "Firmware: "+deviceEngine.getDeviceInfo().appVersion+"\n"+
                "Kernel  : "+deviceEngine.getDeviceInfo().systemVersion+"\n"+
                "OS      : "+deviceEngine.getDeviceInfo().osVersion+"\n"+
                "SDK     : "+deviceEngine.getDeviceInfo().sdkVersion+"\n"+
                "Vendor  : "+deviceEngine.getDeviceInfo().manufacturer+"\n"+
                "Tamper  : "+getTamperMessage()

                ;
    }

    @Override
    public BaseLED getLEDInternal() {
        return led;
    }

    @Override
    public String getModelInternal() {
        // Matching ignores case, so "n86" yields "N86"; any model other than UN20 or N86 is
        // reported as N5.
        if(deviceEngine.getDeviceInfo().model.equalsIgnoreCase("UN20"))
            return "UN20";
        if(deviceEngine.getDeviceInfo().model.equalsIgnoreCase("N86"))
            return "N86";
        return "N5";
    }

    @Override
    public String[] getPermissions() {
        // No runtime permissions are requested.
        return new String[0];
    }

    @Override
    public BasePinPad getPinPadInternal() {
        return pinPad;
    }

    @Override
    public String[] getPortsDescriptions(Context context) {
        return context.getResources().getStringArray(resources.R.array.ports_descriptions);
    }

    @Override
    public String[] getPortsNames(Context context) {
        return context.getResources().getStringArray(resources.R.array.ports_names);
    }

    @Override
    public BaseCheckPrinter getPrinterInternal() {
        return printer;
    }

    @Override
    public String getSNInternal() {
        return deviceEngine.getDeviceInfo().dsn;
    }

    @Override
    public BaseSerial getSerialInternal() {
        return serial;
    }


    @Override
    public String getTamperMessage() {
        return "-";
    }

    @Override
    public String getVendor() {
        return deviceEngine.getDeviceInfo().manufacturer;
    }

    /**
     * Метод инициализации v_api.
     *
     * @param context              системный контекст
     */

    @Override
    @SuppressWarnings("")
    public void init(Context context, Lifecycle activityLifeCycle, ContextInitializer contextInitializer, InitCallback initCallback) {
        // Preferences are set before any hardware access, so they are in place even when the
        // engine fails.
        setPreferences(activityLifeCycle);
        setEncryptPreferences(contextInitializer);
        try {
            deviceEngine=PrinterManager.getDeviceEngine(context);
            // A null engine is reported through onError and leaves every wrapper unset and
            // initialized unchanged.
            if(deviceEngine==null) {
                Logger.getInstance().error(TAG,"DeviceEngine is null");
                initCallback.onError(new Exception("DeviceEngine is null"));
            }
            else{
                PinpadDevice pinPadDevice= deviceEngine.getPinpad();
                // Key storage is set to internal before the CryptoDevice wraps this pin pad.
                pinPadDevice.setKeyStorage(KeyStorage.INTERNAL);
                cryptoDevice=new CryptoDevice(pinPadDevice,activityLifeCycle,context);
                PrinterDriver printerDriver= deviceEngine.getPrinter();
                printerDriver.getStatus();
                app.reader.CardReader cardReader= deviceEngine.getCardReader();
                printer=new CheckPrinter(printerDriver);
                this.cardReader =new CardReader(cardReader, deviceEngine);
                Beeper beeper= deviceEngine.getBeeper();
                this.buzzer=new Buzzer(beeper);
                LedController ledController= deviceEngine.getLed();
                led=new LED(ledController);
                serial=new Serial(context);
                pinPad=new PinPadEmpty();
                customerScreen=new CustomerScreenEmpty();
                // initialized is set only after every wrapper has been built, just before
                // onSuccess.
                initialized=true;
                initCallback.onSuccess();
            }
        } catch (Exception | UnsatisfiedLinkError e) {
            Logger.getInstance().error(TAG,Log.getStackTraceString(e));
            initCallback.onError(e);
        }
    }

    /**
     * Установить дату и время в терминале
     *
     * @param context системный контекст
     * @param date    строка даты в следующем формате YYMMDD
     * @param time    строка времени в следующем формате hhmmss
     */
    @Override
    public void setDateTimeInternal(Context context, String date, String time) {
        // Only a 6-character date and a 6-character time are accepted, joined after "20" into a
        // 14-character string with the year first; any other input is ignored without error.
        if (date != null && time != null && date.length() == 6 && time.length() == 6) {
            deviceEngine.setDateTime("20" + date + time);
        }
    }

    /**
     * Установка нового программного пакета данных.
     *
     * @param context     системный контекст
     * @param updatesFile файл с новыми данными
     */

    @Override
    public void updateSoftwareInternal(Context context, File updatesFile){
        if (updatesFile != null && updatesFile.exists()) {
            Intent intentInstall = null;
            try {
                intentInstall = new Intent(Intent.ACTION_VIEW);
                // The package is moved to the storage directory first and installed from there
                // only if the moved file exists.
                File fileUri = FilesUtils.moveFile(updatesFile, FilesUtils.getStorageDir());
                if(fileUri.exists()) {
                    // A content URI from the file provider is used with the package archive MIME
                    // type; the new-task flag is needed to start an activity from a non-activity
                    // context, and read permission lets the installer open the URI.
                    intentInstall.setDataAndType(AbstractTerminal.getInstance().getUriFromFileProvider(context, fileUri), "application/vnd.android.package-archive");
                    intentInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intentInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intentInstall);
                }
            } catch (IOException e) {
                // An IOException is only logged, so the caller gets no sign of failure.
                Log.i(TAG, "IOException = " + Log.getStackTraceString(e));
            }
        }
    }
}
