/*
 * Integrates one family of Android payment terminals into the shared terminal layer by binding to
 * a vendor device service and building the hardware components once that service connects. init
 * stores preferences, creates the ServiceConnection and starts a one-second retry loop that binds
 * until the service handle arrives. onServiceConnected then resets and initialises device helpers,
 * builds the printer and serial port, and calls setupPinpad. setupPinpad settles on either the
 * terminal's own components or those of an external MP70 pin pad, and pushes them into the shared
 * fields through pinpadManager. The service handle, the pin pad mode and the component fields are
 * shared mutable state that later getters, QR display and firmware updates read.
 */
package com.torrovik.cardterminal.hal.morefun;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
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
import com.torrovik.cardterminal.hal.morefun.cryptodevice.CryptoDevice;
import com.sdk.common.logics.common.staterouter.StateRouter;

import app.error.ContextInitializer;
import app.error.Lifecycle;
import app.log.Logger;
import app.pinpad.mp70.PinPadMP70;
import app.yapi.DeviceService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Doubles as the tamper-status source: getTamperMessage returns the device info "hardware" entry.
 */
public class MorefunTerminal extends AbstractTerminal implements TamperStatus {
  private static final String TAG = MorefunTerminal.class.getName();
  /**
   * Static monitor used only by getInstance's double-checked creation of the singleton.
   */
  private static final Object lock = new Object();
  public static final String ACTION_UPDATE_APP_OPS = "com.morefun.updateAppOps";
  /**
   * Matched by substring against getModelInternal, which replaces spaces with underscores; any
   * model string containing "H9PRO" qualifies. An empty model from a failed lookup never matches.
   */
  private final String[] modelsCompatibleWithExternalPinpad = {
      "H9PRO"
  };

  /**
   * Unlike the list above, these are compared for exact equality with Build.MODEL in init, spaces
   * included.
   */
  private final String[] modelsNotCompatibleWithOverlay = {"H9 Pro", "MF919"};



  private BaseBuzzer buzzer;
  private BaseCardReader cardReader;
  private CheckPrinter printer;
  private BaseLED led;
  private Serial serial;
  private BaseCustomerScreen customerScreen;
  private BaseCryptoDevice cryptoDevice;
  /**
   * One worker thread, so repeated bindDeviceService calls queue behind each other. A queued loop
   * whose service is already set exits without binding.
   */
  private final ThreadPoolExecutor bindDeviceServiceExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
  /**
   * Set in onServiceConnected and cleared on disconnect or binder death; null means the retry loop
   * in bindDeviceService keeps running.
   */
  private DeviceService deviceServiceEngine = null;
  /**
   * Created in init; bindDeviceService must not run before init has assigned it.
   */
  private ServiceConnection connection;

  /**
   * The only place all six component fields are replaced together. Both switch methods route
   * through it, so the getters never mix internal and external parts from different switches. Each
   * component is logged as loaded or failed by a null check.
   */
  private final PinpadManager pinpadManager = (pinPad, cryptoDevice1, cardReader1, buzzer1, led1, customerScreen1) -> {
    this.pinPad = pinPad;
    Logger.getInstance().info(MorefunTerminal.TAG, "Load pinPad " + (this.pinPad == null ? "Failed" : "Success"));
    this.cryptoDevice = cryptoDevice1;
    Logger.getInstance().info(MorefunTerminal.TAG, "Load cryptoDevice " + (this.cryptoDevice == null ? "Failed" : "Success"));
    this.cardReader = cardReader1;
    Logger.getInstance().info(MorefunTerminal.TAG, "Load cardReader: " + (this.cardReader == null ? "Failed" : "Success"));
    this.buzzer = buzzer1;
    Logger.getInstance().info(MorefunTerminal.TAG, "Load buzzer: " + (this.buzzer == null ? "Failed" : "Success"));
    this.led = led1;
    Logger.getInstance().info(MorefunTerminal.TAG, "Load led: " + (this.led == null ? "Failed" : "Success"));
    this.customerScreen = customerScreen1;
    Logger.getInstance().info(MorefunTerminal.TAG, "Load customerScreen " + (this.customerScreen == null ? "Failed" : "Success"));

  };

  public static void setDebugMode(boolean debugMode) {
    // No-op
  }

  public interface PinpadManager {
    void setPinpadStatus(
            BasePinPad pinpAD,
            BaseCryptoDevice cryptoDevice,
            BaseCardReader cardReader,
            BaseBuzzer buzzer,
            BaseLED led,
            BaseCustomerScreen customerScreen

    );
  }

  public enum PinpadStatus{
    INTERNAL,EXTERNAL,NOT_INITIALIZED
  }
  /**
   * Starts as NOT_INITIALIZED so the first switch in either direction always runs instead of being
   * skipped as a repeat.
   */
  private PinpadStatus currentPinpadStatus = PinpadStatus.NOT_INITIALIZED;

  private BasePinPad pinPad = null;

  public MorefunTerminal() {
    //Default constructor
  }

  /**
   * Compares the service-reported model against the external-capable list; on RemoteException
   * getModelInternal gives "", so this returns false.
   */
  private boolean checkExternalPinpadCompatibility() {
    String modelInternal = getModelInternal();
    for (String model: modelsCompatibleWithExternalPinpad) {
      if (modelInternal.contains(model)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only on API 30 and above: sends the app's uid and package name as a broadcast to the package
   * named in the intent. If the app's own info cannot be read, nothing is sent.
   */
  public static void checkSystemAlertWindow(Context context) {
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      PackageManager pm = context.getPackageManager();
      ApplicationInfo ai = null;
      try {
        ai = pm.getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      if (ai != null) {
        Intent intent = new Intent(ACTION_UPDATE_APP_OPS);
        intent.setPackage("com.morefun.MFFramework");
        intent.putExtra("uid", ai.uid);
        intent.putExtra("packageName", context.getPackageName());
        context.sendBroadcast(intent);
      }
    }
  }

  /**
   * Uses the session id as the PendingIntent request code, so each install session gets its own
   * sender. FLAG_UPDATE_CURRENT refreshes a sender reused for the same id, and FLAG_MUTABLE lets
   * the installer fill in result extras.
   */
  private IntentSender createIntentSender(Context context, int sessionId) {
    Intent intent = new Intent("com.example.INSTALL_COMPLETE");
    PendingIntent pendingIntent = PendingIntent.getBroadcast(
            context,
            sessionId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
    );
    return pendingIntent.getIntentSender();
  }

  /**
   * Registers a new PackageInstallReceiver on each call; init calls this once per init.
   */
  private void registerBroadcast(Context context){
    Log.i(TAG,"registerBroadcast");
    IntentFilter intentFilter=new IntentFilter();
    intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
    intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
    intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
    intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
    intentFilter.addAction("com.morefun.scancode.broadcast");
    intentFilter.addDataScheme("package");
    context.registerReceiver(new PackageInstallReceiver(),intentFilter);
  }

  /**
   * Streams the APK into a PackageInstaller session in 64 KiB chunks and commits it; the result
   * comes back through the sender from createIntentSender. A null or missing file only logs. Any
   * failure while creating, writing or committing is logged and not rethrown.
   */
  private void installApk(Context context, File file) {
    if (file == null || !file.exists()) {
      Log.e("APK_INSTALL", "APK file does not exist");
      return;
    }
    Uri apkUri;
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          apkUri = FileProvider.getUriForFile(context, "com.torrovik.cardterminal.fileprovider", file);
      } else {
        apkUri = Uri.fromFile(file);
      }
      android.content.pm.PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
      android.content.pm.PackageInstaller.SessionParams params = new android.content.pm.PackageInstaller.SessionParams(android.content.pm.PackageInstaller.SessionParams.MODE_FULL_INSTALL);
      int sessionId = packageInstaller.createSession(params);
      android.content.pm.PackageInstaller.Session session = packageInstaller.openSession(sessionId);
      try (java.io.InputStream in = new java.io.FileInputStream(file);
           java.io.OutputStream out = session.openWrite("package", 0, -1)) {
        byte[] buffer = new byte[65536];
        int c;
        while ((c = in.read(buffer)) != -1) {
          out.write(buffer, 0, c);
        }
        // Flushes the written bytes to disk before the try-with-resources closes the stream;
        // commit below runs only after that close.
        session.fsync(out);
      }
      session.commit(createIntentSender(context, sessionId));
      // Closing after commit only releases this handle; the committed install carries on in the
      // installer.
      session.close();
    } catch (Exception e) {
      Log.e("APK_INSTALL", "Error during installation", e);
    }
  }

  /**
   * The internal CryptoDevice is built first, so the terminal has one even when the external pin
   * pad is never reached. Every outcome sets initialized and calls initCallback.onSuccess before
   * switching: unsupported model, MP70 reported usable or unusable, or CryptoDeviceException.
   * Failure to attach an external pad therefore still reports success, on internal components.
   */
  private void setupPinpad(InitCallback initCallback, Context context) throws RemoteException {
    cryptoDevice = new CryptoDevice(DeviceHelper.getPinpad(context), getModelInternal());

    if (!checkExternalPinpadCompatibility()) {
      initialized = true;
      initCallback.onSuccess();
      switchToInternalPinpad(context);
      return;
    }

    try {
      // The first lambda receives whether the MP70 is usable and picks the mode. The second
      // performs encryption for the MP70 through the internal pin pad, returning an 8-byte result;
      // a RemoteException there is rethrown unchecked.
      pinPad = PinPadMP70.getOrCreate(context, cryptoDevice, isUsable -> {
        if (isUsable) {
          initialized = true;
          initCallback.onSuccess();
          switchToExternalPinpad();
        } else {
          initialized = true;
          initCallback.onSuccess();
          switchToInternalPinpad(context);
        }
        return null;
      }, (main, aux) -> {
        byte[] result = new byte[8];
        try {
          DeviceHelper.getPinpad(context).encryptData(1, 0, 2,aux, main, result);
        } catch (RemoteException e) {
          throw new RuntimeException(e);
        }

        return result;
      });

      // The result passed to this callback is ignored; the mode is decided by the usability lambda
      // above.
      pinPad.open(context, (r) -> {});
    } catch (CryptoDeviceException e) {
      Logger.getInstance().debug(TAG, "The try to open external pinpad finished with result " + e.getMessage());
      initialized = true;
      initCallback.onSuccess();
      switchToInternalPinpad(context);
    }
  }

  /**
   * Repeated calls while already external only log. If pinPad was replaced by an empty pad after
   * an internal switch, the MP70 singleton is fetched again before its components are published.
   */
  private void switchToExternalPinpad(){
    if (currentPinpadStatus != PinpadStatus.EXTERNAL) {
      if (!(pinPad instanceof PinPadMP70)) {
        pinPad = PinPadMP70.requireInstance();
      }
      Logger.getInstance().verbose(TAG, "Switching to external pinpad");
      pinpadManager.setPinpadStatus(
              pinPad,
              pinPad.getCryptoDevice(),
              pinPad.getCardReader(),
              pinPad.getBuzzer(),
              pinPad.getLed(),
              pinPad.getCustomerScreen()
      );
      currentPinpadStatus = PinpadStatus.EXTERNAL;
    } else {
      Logger.getInstance().debug(TAG, "Already using external pinpad");
    }
  }

  /**
   * Also reached when the external pad becomes unusable. cryptoDevice may then hold the MP70's
   * device, so a fresh internal CryptoDevice is built. If that throws RemoteException, the
   * previous device is kept and still published.
   */
  private void switchToInternalPinpad(Context context){
     if (currentPinpadStatus != PinpadStatus.INTERNAL) {
       Logger.getInstance().verbose(TAG, "Switching to internal pinpad");
       if (!(cryptoDevice instanceof CryptoDevice)) {
         try {
           cryptoDevice = new CryptoDevice(DeviceHelper.getPinpad(context), getModelInternal());
         } catch (RemoteException e) {
           Logger.getInstance().error(TAG, Log.getStackTraceString(e));
         }
       }
       // Publishes an empty pin pad and customer screen with new local card reader, buzzer and
       // LED, so external-only features such as showQr become inactive.
       pinpadManager.setPinpadStatus(
               new PinPadEmpty(),
               cryptoDevice,
               new CardReader(),
               new Buzzer(),
               new LED(),
               new CustomerScreenEmpty()
       );
       currentPinpadStatus = PinpadStatus.INTERNAL;
     } else {
       Logger.getInstance().debug(TAG, "Already using internal pinpad");
     }
  }

  /**
   * Each pass rebinds with the shared connection, then sleeps one second, until onServiceConnected
   * sets deviceServiceEngine. An interrupt is only printed and the loop continues.
   */
  public void bindDeviceService(Context context) {
    Log.v(TAG,"bindDeviceService");
    bindDeviceServiceExecutor.execute(() -> {
      while(deviceServiceEngine == null){
        Intent intent = new Intent();
        intent.setAction("com.morefun.ysdk.service");
        intent.setPackage("com.morefun.ysdk");
        Log.e(TAG, "Trying to connect YSDK");
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Double-checked locking on the shared AbstractTerminal.ourInstance, so at most one terminal is
   * created even when threads race.
   */
  public static AbstractTerminal getInstance(){
    if(AbstractTerminal.ourInstance == null) {
      synchronized (lock) {
        if(AbstractTerminal.ourInstance == null) {
          AbstractTerminal.ourInstance = new MorefunTerminal();
        }
      }
    }
    return AbstractTerminal.ourInstance;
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

  /**
   * Null until the service has connected, and again after disconnect or binder death.
   */
  public DeviceService getDeviceService() {
    return deviceServiceEngine;
  }

  /**
   * Firmware of the device
   *
   * @return Version as String
   */
  @Override
  public String getFirmware(){
    try {
      // Reads "HardwareVer" from the device info bundle; a RemoteException yields an empty string.
      return DeviceHelper.getDeviceService(StateRouter.getInstance().getGlobalManager().getStore().getContext()).getDeviceInfo().getString("HardwareVer");
    } catch (RemoteException e) {
      Logger.getInstance().error(TAG, Log.getStackTraceString(e));
      return "";
    }
  }


  /**
   * Description of the device
   *
   * @return Description
   */
  @Override
  public String getInfo(){
    // Any exception, not only RemoteException, leaves the empty string, so callers get either all
    // fields or nothing.
    String info = "";
    try {
      BaseBundle deviceInfo = DeviceHelper.getDeviceService(StateRouter.getInstance().getGlobalManager().getStore().getContext()).getDeviceInfo();
      String factory = deviceInfo.getString("vendor");
      String model = deviceInfo.getString("COMMOM_MODEL_EX");
      String system = deviceInfo.getString("os_ver");
      String VersionCode = deviceInfo.getString("service_ver");
      String Sp = deviceInfo.getString("hardware");
      String HardwareVer = deviceInfo.getString("HardwareVer");
      info = "Manufacture:" + factory + "\nModel:" + model + "\n"
              + "System:" + system + "\n"
              + "Sp:" + Sp + "\n"
              + "Version Code:" + VersionCode + "\n"
              + "Hardware Version:" + HardwareVer + "\n";
    } catch (Exception e) {
     //Nothing to do here
    }
    return info;
  }

  @Override
  public BaseLED getLEDInternal() {
    return led;
  }

  @Override
  public String getModelInternal() {
    try {
      // Spaces become underscores, which is the form checkExternalPinpadCompatibility matches
      // against; a RemoteException yields "".
      return DeviceHelper.getDeviceService(StateRouter.getInstance().getGlobalManager().getStore().getContext()).getDeviceInfo().getString("COMMOM_MODEL_EX").replace(" ", "_");
    } catch (RemoteException e) {
      Logger.getInstance().error(TAG, Log.getStackTraceString(e));
      return "";
    }
  }

  /**
   * Permissions the terminal needs
   */
  @Override
  public String[] getPermissions() {
    // Eight permissions always; FOREGROUND_SERVICE is added on API 28 and above, giving nine
    // there.
    List<String> permissionList = new ArrayList<String>(Arrays.asList( new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CAMERA,
    }));

    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      permissionList.add(Manifest.permission.FOREGROUND_SERVICE);
    }
    String[] permissions = new String[permissionList.size()];
    return  permissionList.toArray(permissions);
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
  public String getSNInternal(){
    try {
      // Serial number from the "sn" entry of the device info bundle; a RemoteException yields "".
      return DeviceHelper.getDeviceService(StateRouter.getInstance().getGlobalManager().getStore().getContext()).getDeviceInfo().getString("sn");
    } catch (RemoteException e) {
      Logger.getInstance().error(TAG, Log.getStackTraceString(e));
      return "";
    }
  }

  @Override
  public BaseSerial getSerialInternal() {
    return serial;
  }

  /**
   * @return the device's "hardware" info value
   */
  @Override
  public String getTamperMessage() {
    try {
      return DeviceHelper.getDeviceService(StateRouter.getInstance().getGlobalManager().getStore().getContext()).getDeviceInfo().getString("hardware");
    } catch (RemoteException e) {
      Logger.getInstance().error(TAG, Log.getStackTraceString(e));
      return "";
    }
  }

  /**
   * Vendor of the device
   *
   * @return Vendor name
   */
  @Override
  public String getVendor(){
    try {
      // Unlike the other lookups, failure here returns the text "no vendor" instead of an empty
      // string.
      return DeviceHelper.getDeviceService(StateRouter.getInstance().getGlobalManager().getStore().getContext()).getDeviceInfo().getString("vendor");
    } catch (RemoteException e) {
      Logger.getInstance().error(TAG, Log.getStackTraceString(e));
      return "no vendor";
    }
  }

  @Override
  public boolean hasOverlayCapability() {
    return false;
  }

  /**
   * Method for general SDK initialization.
   *
   * @param context             A context needed for foundation apis to work
   * @param preferences         Access to application preferences
   * @param encryptPreferences  Access to encrypted application preferences
   * @param initCallback        Callback method to notify completion
   */
  @Override
  public void init(Context context, Lifecycle preferences, ContextInitializer encryptPreferences, InitCallback initCallback) {
    // Preferences are stored before the connection exists, so they are already set when
    // onServiceConnected builds devices.
    this.setPreferences(preferences);
    this.setEncryptPreferences(encryptPreferences);
    connection = new ServiceConnection() {

      // Registers a death recipient that clears the service handle and restarts the bind loop, so
      // a crashed service is reconnected without another init.
      private void linkToDeath(IBinder remoteService){
        try {
          remoteService.linkToDeath(new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
              Log.d(TAG, "======binderDied======");
              deviceServiceEngine = null;
              bindDeviceService(context);
            }
          }, 0);
        } catch (RemoteException e) {
          Logger.getInstance().error(MorefunTerminal.TAG, Log.getStackTraceString(e));
        }
      }

      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        // Assigning the handle here is what ends the retry loop in bindDeviceService.
        deviceServiceEngine = DeviceService.Stub.asInterface(service);
        Log.d(TAG, "======onServiceConnected======");
        try {
          // Helper state is reset before devices are initialised, so a reconnect after binder
          // death rebuilds them against the new service. If any step up to setupPinpad throws, the
          // exception is only logged and initCallback is not reached on this path.
          DeviceHelper.reset();
          DeviceHelper.initDevices(MorefunTerminal.this, context);
          printer = new CheckPrinter(MorefunTerminal.this.getModelInternal());
          serial = new Serial();
          setupPinpad(initCallback, context);
        } catch (Exception e) {
          Logger.getInstance().error(MorefunTerminal.TAG, Log.getStackTraceString(e));
        }
        // Runs even when setup failed, so a later service death still triggers rebinding.
        linkToDeath(service);
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        deviceServiceEngine = null;
        Log.e(TAG, "======onServiceDisconnected======");
      }
    };
    // A second init (the screen re-created) finds the service bound: the same setup runs on it.
    if (deviceServiceEngine != null) {
      // Passes a null component name, which onServiceConnected does not read; the existing binder
      // also gets a second death recipient.
      connection.onServiceConnected(null, deviceServiceEngine.asBinder());
    }
    // Runs even after the replay above; the bind loop then exits at once because the handle is
    // already set.
    bindDeviceService(context);
    registerBroadcast(context);
    // Exact match on Build.MODEL; all other models send the overlay broadcast.
    if (!Arrays.asList(modelsNotCompatibleWithOverlay).contains(Build.MODEL)) {
      checkSystemAlertWindow(context);
    }
  }

  @Override
  public void setDateTimeInternal(Context context, String fecha, String hora) {
    // Runs only for two six-character strings, date then time; any other input leaves everything
    // unchanged.
    if(fecha != null && hora != null && fecha.length()==6 && hora.length()==6){
      int[] num = new int[6];String fechahora = fecha+hora;
      // Splits the twelve characters into six two-digit fields: year offset from 2000, month, day,
      // hour, minute, second. A pair that does not parse stays 0.
      for (int i = 0; i < 6; i++) {
        String numero= fechahora.substring(i*2, i*2+2);
        try{num[i]=Integer.parseInt(numero);}catch (Exception e){}
      }
      Calendar mCalendar = Calendar.getInstance();
      // Month is made zero-based for Calendar, so a month field of 03 becomes Calendar month 2.
      // Year field 25 becomes 2025.
      mCalendar.set(num[0]+2000,num[1]-1,num[2],num[3],num[4],num[5]);
      try {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
        // The fields are re-formatted as a fourteen-digit yyyyMMddHHmmss string and passed to the
        // service's setAppId. A RemoteException is rethrown unchecked.
        DeviceHelper.getDeviceService(StateRouter.getInstance().getGlobalManager().getStore().getContext()).setAppId(dateFormat.format(mCalendar.getTime()));
      } catch (RemoteException e) {
        throw new RuntimeException(e);
      }
    }
  }

  @Override
  public void showQr(String qrCode, Boolean isUPI){
    // QR codes are shown only on an attached MP70; in internal mode the call does nothing.
    if(currentPinpadStatus == PinpadStatus.EXTERNAL && pinPad instanceof PinPadMP70){
      ((PinPadMP70) pinPad).showQr(qrCode, isUPI);
    }
  }

  @Override
  public void updateFirmwarePinPadInternal(Context context, File file, String firmwareType) {
    // Returns early only when the model is not external-capable, the mode is not EXTERNAL, and a
    // firmware type is given. Otherwise the current pinPad attempts the update, and any exception
    // is logged.
    if(!checkExternalPinpadCompatibility() && currentPinpadStatus != PinpadStatus.EXTERNAL && firmwareType != null) {
      return;
    }
    try {
      pinPad.updateFirmware(context, file, firmwareType);
    } catch (Exception e) {
      Logger.getInstance().error(MorefunTerminal.TAG, "Error update firmware:" + e);
    }
  }

  @Override
  public void updateSoftwareInternal(Context context, File file){
    // The file argument is not read; the package always comes from conffiles/aria.apk under the
    // app's files directory.
    File atpFile = new File(context.getFilesDir(), "conffiles/aria.apk");
    if (atpFile.exists() && atpFile.canRead()) {
      try{
        // Debuggable builds go through the system installer UI; release builds install silently
        // through installApk.
        String buildType = ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                ? "debug"
                : "release";
        if (buildType.equals("debug")) {
          // On API 26 and above without install permission, the user is sent to the
          // unknown-sources settings and nothing is installed. A later call is needed once
          // permission is granted.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.getPackageManager().canRequestPackageInstalls()) {
            Intent foo = new Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:" + context.getPackageName()));
            foo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(foo);
            return;
          } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              uri = FileProvider.getUriForFile(context, "com.torrovik.cardterminal.fileprovider", atpFile);
              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
              uri = Uri.fromFile(atpFile);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
          }
        } else {
          installApk(context, atpFile);
        }

      } catch (Exception e) {
        Log.e("APK_INSTALL", "Error during APK installation", e);
        return;
      }
    } else {
      Log.e("APK_INSTALL", "APK file does not exist or is not readable: " + atpFile.getAbsolutePath());
    }

  }
}
