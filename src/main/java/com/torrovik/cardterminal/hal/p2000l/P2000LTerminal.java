/*
 * Implements the hardware layer for this terminal family. init sets preferences and the SDK
 * service manager, builds the printer and serial objects, then creates a crypto device and tries
 * an external pinpad. The path that succeeds passes a full peripheral set to a Waiter. The Waiter
 * stores that set in fields, marks the terminal initialized and reports success, so the getters
 * return null until that callback has run. Device details come from the ServiceManager device-info
 * binder and PosAccessoryManager version queries, which fall back to empty or default strings on
 * failure. The class also installs update packages through a hidden-install intent, sets the
 * system clock by broadcast and shows QR codes.
 */
package com.torrovik.cardterminal.hal.p2000l;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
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
import com.torrovik.cardterminal.hal.InstallPackageState;
import com.torrovik.cardterminal.hal.PinPadEmpty;
import com.torrovik.cardterminal.hal.PreferencesConstants;
import com.torrovik.cardterminal.hal.TamperStatus;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.cardterminal.hal.p2000l.cryptodevice.CryptoDevice;
import com.tormerix.services.DeviceInfoBinder;
import com.tormerix.services.ServiceManager;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.sdk.common.utils.BundleUtils;

import keymanager.P30CryptoDevice;

import prefs.PreferenceStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import app.error.ContextInitializer;
import app.error.Lifecycle;
import app.log.Logger;
import app.pinpad.mp70.DeviceConnector;
import app.storage2.FilesUtils;

/**
 * Lazily created singleton whose peripheral fields are filled by the Waiter callback inside init,
 * not by the constructor.
 */
public class P2000LTerminal extends AbstractTerminal implements TamperStatus {
    /**
     * Monitor for the double-checked creation in getInstance.
     */
    private static final Object lock = new Object();
    private  BaseCryptoDevice cryptoDevice;
    private CheckPrinter printer;
    private Serial serial;
    private BasePinPad pinPad;
    private BaseCardReader cardReader;
    private BaseBuzzer buzzer;
    private BaseLED led;
    private BaseCustomerScreen customerScreen;
    /**
     * Fixed port type given to every DUKPT serial port this class builds.
     */
    private final BaseSerial.PortType portType = BaseSerial.PortType.USB;
    /**
     * Set from createExternalPinpad during init; showQr uses it to decide whether QR codes also go
     * to the pinpad.
     */
    private boolean externalPinpadConnected = false;
    /**
     * Created only in init's success callback; showQr skips it while it is still null.
     */
    private DeviceConnector connector = null;

    /**
     * Checked against getModelInternal, which turns spaces into underscores, so entries must be
     * written in that form to match.
     */
    private final String[] modelsNotCompatibleWithOverlay = { "P3000", "P2000L", "P1000" };
    private InstallAppHideReceiver installAppHideReceiver = null;

    /**
     * Double-checked locking: the unsynchronized check avoids taking the lock once the instance
     * exists, and the second check inside the lock stops two racing threads from each creating
     * one.
     */
    public static AbstractTerminal getInstance() {
        if (ourInstance == null) {
            synchronized (lock) {
                if (ourInstance == null) {
                    ourInstance = new P2000LTerminal();
                }
            }
        }
        return ourInstance;
    }

    public P2000LTerminal() {
    }


    @Override
    public BaseCryptoDevice getCryptoDeviceInternal() {
        return cryptoDevice;
    }

    @Override
    public BasePinPad getPinPadInternal() {
        return pinPad;
    }

    @Override
    public BaseCardReader getCardReaderInternal() {
        return cardReader;
    }

    @Override
    public BaseBuzzer getBuzzerInternal() {
        return buzzer;
    }

    @Override
    public BaseLED getLEDInternal() {
        return led;
    }

    @Override
    public BaseCustomerScreen getCustomerScreenInternal(){
        return customerScreen;
    }

    @Override
    public BaseCheckPrinter getPrinterInternal() {
        return printer;
    }

    @Override
    public BaseSerial getSerialInternal() {
        return serial;
    }

    /**
     * Returns accessory version entry 1 as the tamper text; getInfo reuses it in its report.
     */
    @Override
    public String getTamperMessage() {
        return PosAccessoryManager.getDefault().getVersion(1);
    }

    /**
     * Logs and returns an empty string if the service manager or its device-info binder throws.
     */
    @Override
    public String getSNInternal() {
        try {
            return ServiceManager.getInstence().getDeviceinfo().getSN();
        } catch (Exception ex) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(ex));
        }
        return "";
    }

    @Override
    public String getInfo() {
        // Builds six labelled lines from accessory versions and the device-info binder; any
        // exception replaces the whole report with an empty string, without logging.
        try {
            DeviceInfoBinder deviceinfo = ServiceManager.getInstence().getDeviceinfo();
            return "Kernel version  : " + PosAccessoryManager.getDefault().getVersion(9) + "\n" +
                    "Hardware version: " + PosAccessoryManager.getDefault().getVersion(4) + "\n" +
                    "Baseband version: " + PosAccessoryManager.getDefault().getVersion(2) + "\n" +
                    "Tamper status   : " + getTamperMessage() + "\n" +
                    "Software version: " + deviceinfo.getSystemVersion() + "\n" +
                    "SDK version     : " + deviceinfo.getSDKVersion();
        } catch (Exception ex) {
            return "";
        }
    }

    @Override
    public String getFirmware() {
        return PosAccessoryManager.getDefault().getVersion(4);
    }

    @Override
    public String getVendor() {
        try {
            return ServiceManager.getInstence().getDeviceinfo().getVName();
        } catch (Exception ex) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(ex));
        }
        return "no vendor";
    }

    /**
     * Spaces become underscores, e.g. "P2000 L" gives "P2000_L"; on failure the empty string is
     * returned, which matches no entry in the overlay exclusion list.
     */
    @Override
    public String getModelInternal() {
        try {
            return ServiceManager.getInstence().getDeviceinfo().getDeviceType().replace(' ', '_');
        } catch (Exception ex) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(ex));
        }
        return "";
    }


    @Override
    public String[] getPortsNames(Context context) {
        return context.getResources().getStringArray(resources.R.array.ports_names);
    }

    @Override
    public String[] getPortsDescriptions(Context context) {
        return context.getResources().getStringArray(resources.R.array.ports_descriptions);
    }


    /**
     * Combines standard Android permissions with the POS SDK permissions; FOREGROUND_SERVICE is
     * added only on API 28 and above, where Android first requires it.
     */
    @Override
    public String[] getPermissions() {
        ArrayList<String> res = new ArrayList<String>(Arrays.asList(
          android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
          android.Manifest.permission.READ_EXTERNAL_STORAGE,
          android.Manifest.permission.READ_PHONE_STATE,
          android.Manifest.permission.ACCESS_WIFI_STATE,
          android.Manifest.permission.ACCESS_NETWORK_STATE,
          android.Manifest.permission.ACCESS_FINE_LOCATION,
          android.Manifest.permission.ACCESS_COARSE_LOCATION,
          "com.pos.permission.SECURITY",
          "com.pos.permission.ACCESSORY_DATETIME",
          "com.pos.permission.ACCESSORY_LED",
          "com.pos.permission.ACCESSORY_BEEP",
          "com.pos.permission.CARD_READER_ICC",
          "com.pos.permission.CARD_READER_PICC",
          "com.pos.permission.CARD_READER_MAG",
          "com.pos.permission.COMMUNICATION",
          "com.pos.permission.PRINTER",
          "com.pos.permission.ACCESSORY_RFREGISTER",
          "com.pos.permission.ACCESSORY_SCANNER_LED",
          "com.pos.permission.EMVCORE"));
        if (Build.VERSION.SDK_INT >= 28) {
            res.add(android.Manifest.permission.FOREGROUND_SERVICE);
        }
        return res.toArray(new String[0]) ;
    }


    /**
     * Receives the chosen peripheral set; init's implementation copies each item into the matching
     * field.
     */
    public interface Waiter {
        void devicesWasInit(
          BasePinPad pinpad,
          BaseCryptoDevice cryptodevice,
          BaseCardReader cardreader,
          BaseBuzzer buzzer,
          BaseLED led,
          BaseCustomerScreen customerscreen
        );
    }

    /**
     * Does nothing when the file is null or missing. The result receiver is created and registered
     * once per instance and reused on later calls.
     */
    @Override
    public void updateSoftwareInternal(Context context, File updateFile) {
        if (updateFile != null && updateFile.exists()) {
            if (installAppHideReceiver == null) {
                installAppHideReceiver = new InstallAppHideReceiver(
                  context,
                  errCode -> {
                      // Codes present in mapSDKInstallState update the install state, e.g. -103
                      // becomes FAILED_NO_SPACE; unlisted codes leave it unchanged and are not
                      // logged.
                      if (mapSDKInstallState.containsKey(errCode)) {
                          setInstallState(mapSDKInstallState.get(errCode));
                      }
                      switch (errCode) {
                          case 0:
                              Logger.getInstance().debug(TAG, "installing app success!");
                              break;
                          case -100:
                              Logger.getInstance().debug(TAG, "install app falied:Default failed");
                              break;
                          case -101:
                              Logger.getInstance().debug(TAG, "install app falied:Illegal APK type");
                              break;
                          case -102:
                              Logger.getInstance().debug(TAG, "install app falied:Insufficient installation rights");
                              break;
                          case -103:
                              Logger.getInstance().debug(TAG, "install app falied:Insufficient space");
                              break;
                          case -104:
                              Logger.getInstance().debug(TAG, "install app falied:Signature faided");
                              break;
                          case -107:
                              Logger.getInstance().debug(TAG, "install app falied:A higher version of the same name is already installed");
                              break;
                          default:
                      }
                  }
                );

                // Registered before the install intent is sent, so the first install's result
                // broadcast already has a listener.
                IntentFilter filter = new IntentFilter("android.intent.action.INSTALL_APP_HIDE");
                context.registerReceiver(installAppHideReceiver, filter);
            }
            try {
                Intent intent = new Intent("android.intent.action.VIEW.HIDE");
                // The package is moved into the app storage directory and installed only if the
                // file exists there; any exception is printed and swallowed, so the caller sees no
                // error.
                File copyToFile = FilesUtils.moveFile(updateFile, FilesUtils.getStorageDir());
                if (copyToFile.exists()) {
                    Uri uri = Uri.fromFile(copyToFile);
                    intent.putExtra("displayWaitName", "Vendor.POS");
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Lets the receiving service read the file URI it is handed.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    context.startService(intent);

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds a CryptoDevice over the SDK pinpad service and tries the external pinpad first. If
     * that attempt reports no connection, the Waiter is called right here with the internal set:
     * an empty pinpad and customer screen plus the SDK card reader, buzzer and LED. Exceptions
     * from the constructor propagate to init, which reports them through onError.
     */
    private void createCryptoDevice(Context context, Waiter waiter) throws Exception {
        CryptoDevice cryptoDevice = new CryptoDevice(
          ServiceManager.getInstence().getPinpad(),
          getPreferences(),
          context
        );
        externalPinpadConnected = createExternalPinpad(context, waiter, cryptoDevice);
        if (!externalPinpadConnected) {
            Logger.getInstance().info(TAG, "Internal pinpad is selected");
            waiter.devicesWasInit(
              new PinPadEmpty(),
              cryptoDevice,
              new CardReader(),
              new Buzzer(ServiceManager.getInstence().getBeeper()),
              new LED(ServiceManager.getInstence().getLed()),
              new CustomerScreenEmpty()
            );
        }
    }

    /**
     * Assigns pinPad before opening it. A false or disconnected open result throws
     * CryptoDeviceException from the callback, and this method returns false only when that
     * exception reaches its catch. Otherwise it returns true and the Waiter is called from the
     * open callback. When the internal set is chosen, init's Waiter later replaces pinPad with an
     * empty pinpad.
     */
    private boolean createExternalPinpad(Context context, Waiter waiter, BaseCryptoDevice cryptoDevice) {
        try {
            pinPad = new P30CryptoDevice(cryptoDevice);
            pinPad.open(context, result -> {
                if (!result || !pinPad.isConnected()) {
                    throw new CryptoDeviceException(CryptoDeviceErrors.CANNOT_CONNECT_PIN_PAD);
                } else {
                    Logger.getInstance().info(TAG, "External pinpad is selected");
                    waiter.devicesWasInit(
                      pinPad,
                      pinPad.getCryptoDevice(),
                      pinPad.getCardReader(),
                      pinPad.getBuzzer(),
                      pinPad.getLed(),
                      pinPad.getCustomerScreen()
                    );
                }
            });
        } catch (CryptoDeviceException err) {
            Logger.getInstance().debug(TAG, "The try to open external pinpad finished with result " + err.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Order matters: preferences are set first because createCryptoDevice reads getPreferences(),
     * and ServiceManager is initialized before any of its binders are requested. onSuccess fires
     * only from the Waiter, so if neither path calls it, neither callback runs.
     */
    @Override
    public void init(Context context, Lifecycle lifecycle, ContextInitializer contextInitializer, InitCallback initCallback) {
        setPreferences(lifecycle);
        setEncryptPreferences(contextInitializer);
        ServiceManager.getInstence().init(context);
        try {
            printer = new CheckPrinter();
            Logger.getInstance().info(TAG, "Load printer: " + (printer == null ? "Failed" : "Success"));

            serial = new Serial();
            Logger.getInstance().info(TAG, "Load serial: " + (serial == null ? "Failed" : "Success"));

            createCryptoDevice(context, (devicesPinpad, devicesCryptodevice, devicesCardreader, devicesBuzzer, devicesLed, devicesCustomerscreen) -> {
                pinPad = devicesPinpad;
                Logger.getInstance().info(TAG, "Load pinPad " + (pinPad == null ? "Failed" : "Success"));

                cryptoDevice = devicesCryptodevice;
                Logger.getInstance().info(TAG, "Load cryptoDevice " + (cryptoDevice == null ? "Failed" : "Success"));

                cardReader = devicesCardreader;
                Logger.getInstance().info(TAG, "Load cardReader: " + (cardReader == null ? "Failed" : "Success"));

                buzzer = devicesBuzzer;
                Logger.getInstance().info(TAG, "Load buzzer: " + (buzzer == null ? "Failed" : "Success"));

                led = devicesLed;
                Logger.getInstance().info(TAG, "Load led: " + (led == null ? "Failed" : "Success"));

                customerScreen = devicesCustomerscreen;
                Logger.getInstance().info(TAG, "Load customerScreen " + (customerScreen == null ? "Failed" : "Success"));

                // The connector is created and initialized is set only after every peripheral
                // field is assigned, so code that runs on success sees a complete set.
                connector = new DeviceConnector(context);
                initialized = true;
                initCallback.onSuccess();
            });
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
            initCallback.onError(e);
        }
    }


    /**
     * Reads the DUKPT port from preferences, defaulting to "/dev/ttyGS0". BundleUtils splits that
     * string into a device prefix and a numeric index, and the port type is always the fixed USB
     * value.
     */
    @Override
    public BaseSerial.Port getDukptSerialPort(Context context) {
        String port = PreferenceStore.getString(context, PreferencesConstants.SETTING_DUKPT_PORT, "/dev/ttyGS0");
        return new BaseSerial.Port(
          portType,
          BundleUtils.extractDevicePrefix(port), BundleUtils.parseDeviceIndex(port)
        );
    }

    /**
     * Overlay is allowed only if the model is not excluded and the base class also allows it.
     */
    @Override
    public boolean hasOverlayCapability() {
        List<String> deprecatedModels = Arrays.asList(modelsNotCompatibleWithOverlay);
        return !deprecatedModels.contains(getModelInternal()) && super.hasOverlayCapability();
    }

    /**
     * Any null argument, or one that is not exactly six characters, returns silently. The twelve
     * joined characters are cut into six two-digit pairs: year after 2000, month, day, hour,
     * minute, second. A pair that is not numeric stays 0.
     */
    @Override
    public void setDateTimeInternal(Context context, String date, String time) {
        if (date == null) return;
        if (time == null) return;
        if (date.length() != 6) return;
        if (time.length() != 6) return;
        int[] data = new int[6];
        String datetime = date + time;
        for (int i = 0; i < 6; i++) {
            String partition = datetime.substring(i * 2, i * 2 + 2);
            try {
                data[i] = Integer.parseInt(partition);
            } catch (Exception ignored) {
            }
        }
        Calendar currentTime = Calendar.getInstance();
        // Calendar months are zero-based, so a month pair "03" becomes 2; a year pair "07" becomes
        // 2007.
        currentTime.set(data[0]+2000,data[1]-1,data[2],data[3],data[4],data[5]);
        Intent temp = new Intent("com.sfexpress.setSystemTime");
        temp.putExtra("system_time", currentTime.getTimeInMillis());
        // The extra flag is added only on Android O and above; the time is sent as epoch
        // milliseconds in the broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            temp.addFlags(16777216);
        }
        context.sendBroadcast(temp);
    }

    /**
     * Maps SDK install result codes to install states for the update receiver; codes not listed
     * here produce no state change.
     */
    private final HashMap<Integer, InstallPackageState> mapSDKInstallState = new HashMap<Integer, InstallPackageState>() {{
            put(0, InstallPackageState.SUCCESS);
            put(-100, InstallPackageState.FAILED);
            put(-101, InstallPackageState.FAILED_INVALID_APK);
            put(-102, InstallPackageState.FAILED_PERMISSION_FAILED);
            put(-103, InstallPackageState.FAILED_NO_SPACE);
            put(-104, InstallPackageState.FAILED_SIGNATURE_FAILED);
            put(-107, InstallPackageState.FAILED_VERSION_DOWNGRADE);
        }};

    /**
     * Runs a shell chmod on the path and returns true only when the process exits with 0; an IO
     * error or interruption is logged and gives false.
     */
    private boolean chmodePermission(String pathName) {
        int result = -1;
        String command = "chmod 777 " + pathName;
        try {
            Process p = Runtime.getRuntime().exec(command);
            result = p.waitFor();
            return result == 0;
        } catch (IOException | InterruptedException e) {
            Logger.getInstance().error(TAG, "chmod is fail");
            e.printStackTrace();
        }
        return result == 0;
    }

    /**
     * Both targets can show the same QR: the connector when init created it, and the pinpad when
     * the external one was chosen.
     */
    @Override
    public void showQr(String data, Boolean forRecipient) {
        if (connector != null) {
            connector.showQR(data);
        }
        if(externalPinpadConnected) {
            pinPad.showQr(data, forRecipient);
        }
    }
}
