/*
 * Wraps a K10 device manager as a card terminal: a lazily created singleton whose hardware
 * components are built only once the asynchronous device-manager initialization succeeds. Callers
 * must run init and wait for the InitCallback before using the component getters, firmware or
 * serial number, because every component field and the system client stay null until onFinish
 * assigns them. Date setting and software updates go through the same system client and Android
 * intents, and the static setters let a caller replace individual components on an instance
 * directly.
 */
package com.torrovik.cardterminal.hal.k10;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import callback.ResultCallback;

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
import com.torrovik.cardterminal.hal.k10.cryptodevice.CryptoDevice;

import app.device3.DeviceManager2;
import devicemanager.DeviceManagerProvider;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import app.log.Logger;

import app.error.ContextInitializer;
import app.error.Lifecycle;

import app.storage2.FilesUtils;

import sys.SysClient;

public class K10Terminal extends AbstractTerminal implements TamperStatus {

  private Buzzer buzzer;
  private CardReader cardReader;
  private CryptoDevice cryptoDevice;
  private CustomerScreenEmpty customerScreen;
  private SysClient device;
  private LED led;
  private PinPadEmpty pinPad;
  private CheckPrinter printer;
  private Serial serial;
  private static final Object mutex = new Object();

  /**
   * Creates the instance on first call; the second null check inside the mutex stops a thread that
   * was waiting on the lock from constructing another instance after the first one finished.
   */
  public static AbstractTerminal getInstance() {
    if (ourInstance == null) {
      synchronized (mutex) {
        if (ourInstance == null) {
          ourInstance = new K10Terminal();
        }
      }
    }
    return ourInstance;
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
    // Returns null for a null or empty reply; otherwise the "Firmware " prefix is removed, so a
    // reply "Firmware X" yields "X".
    String firmware = device.getInfo(SysClient.InfoType.VERSION_1902);
    if (firmware != null && !firmware.isEmpty()) {
      return firmware.replace("Firmware ", "");
    }
    return null;
  }

  @Override
  public String getInfo() {
    return "Firmware: " + getFirmware() + "\nTamper  : " + getTamperMessage();
  }

  @Override
  public BaseLED getLEDInternal() {
    return led;
  }

  @Override
  public String getModelInternal() {
    return "K10";
  }

  /**
   * No extra runtime permissions are requested for this model.
   */
  @Override
  public String[] getPermissions() {
    return new String[]{};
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
    return device.getInfo(SysClient.InfoType.SN);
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
    return null;
  }

  @Override
  public void init(Context context, final Lifecycle lifecycle
          , ContextInitializer contextInitializer, final InitCallback initCallback) {
    // Preferences are set up synchronously before the device manager starts, so they are ready
    // even if hardware initialization later fails.
    setPreferences(lifecycle);
    setEncryptPreferences(contextInitializer);
    DeviceManagerProvider.initDeviceManager(context, new ResultCallback<DeviceManager2>() {
      @Override
      public void onError(int code, String message) {
        // On failure only the message text is forwarded to the callback, wrapped in a new
        // Exception; the numeric code appears only in the log.
        Logger.getInstance().error(TAG, "Terminal initialization failed with an error: " + code + " " + message);
        initCallback.onError(new Exception(message));
      }

      @Override
      public void onFinish(DeviceManager2 deviceManager) {
        // Every component is built from the clients of the same device manager, and the
        // initialized flag is set only after all of them exist, so a partially built terminal is
        // never reported as ready.
        K10Terminal.this.device = deviceManager.getSysClient();
        K10Terminal.this.cryptoDevice = new CryptoDevice(deviceManager.getPinPadServiceClient());
        K10Terminal.this.printer = new CheckPrinter(deviceManager.getPrinter());
        K10Terminal.this.cardReader = new CardReader(deviceManager.getMagCardClient(), deviceManager.getIcCardClient(), deviceManager.getRfCardWrapper());
        K10Terminal.this.buzzer = new Buzzer(deviceManager.getBeepController());
        K10Terminal.this.led = new LED(deviceManager.getLedClient());
        K10Terminal.this.serial = new Serial(deviceManager);
        // This model gets placeholder pin pad and customer screen objects rather than
        // hardware-backed ones.
        K10Terminal.this.pinPad = new PinPadEmpty();
        K10Terminal.this.customerScreen = new CustomerScreenEmpty();
        K10Terminal.this.initialized = true;
        initCallback.onSuccess();
      }
    });
  }

  /**
   * date format yyMMdd
   * time format HHmmss
   */
  @Override
  public void setDateTimeInternal(Context context, String date, String time) {
    // Input that is null or not exactly six characters is ignored silently; six non-digit
    // characters still reach parseInt and throw NumberFormatException.
    if (date != null && time != null &&
            date.length() == 6 && time.length() == 6) {
      // The calendar starts at the current time, so the milliseconds field keeps its current value
      // because only year through seconds are overwritten.
      Calendar calendar = new GregorianCalendar();
      // The two-digit year is read as 20yy.
      int year = Integer.parseInt("20" + date.substring(0, 2));
      int month = Integer.parseInt(date.substring(2, 4));
      int day = Integer.parseInt(date.substring(4));
      int hour = Integer.parseInt(time.substring(0, 2));
      int minutes = Integer.parseInt(time.substring(2, 4));
      int seconds = Integer.parseInt(time.substring(4));
      calendar.set(Calendar.YEAR, year);
      // Calendar months are zero-based, so "03" in the date becomes MONTH value 2; the lenient
      // default calendar rolls out-of-range values over rather than rejecting them.
      calendar.set(Calendar.MONTH, month - 1);
      calendar.set(Calendar.DAY_OF_MONTH, day);
      calendar.set(Calendar.HOUR_OF_DAY, hour);
      calendar.set(Calendar.MINUTE, minutes);
      calendar.set(Calendar.SECOND, seconds);
      device.setTimeout(calendar.getTimeInMillis());
    }
  }

  @Override
  public void updateSoftwareInternal(Context context, File file) {
    if (file != null && file.exists()) {
      try {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package is moved into the storage directory first, and the installer is launched
        // only if the moved file exists there.
        File file1 = FilesUtils.moveFile(file, FilesUtils.getStorageDir());
        if (file1.exists()) {
          // The file is exposed through a FileProvider content URI, and the read-permission flag
          // lets the installing activity open it.
          intent.setDataAndType(AbstractTerminal.getInstance().getUriFromFileProvider(context, file1), "application/vnd.android.package-archive");
          // NEW_TASK is required when the context passed in is not an Activity.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          context.startActivity(intent);
        }
      } catch (IOException e) {
        // An IOException from the move is logged and swallowed, so the caller gets no signal that
        // the update did not start.
        Logger.getInstance().info(TAG, "IOException = " + Log.getStackTraceString(e));
      }
    }
  }
  /**
   * The setters assign components directly on the given instance without touching the initialized
   * flag.
   */
  public static void setBuzzer(K10Terminal k10Terminal, Buzzer buzzer) {
    k10Terminal.buzzer = buzzer;
  }

  public static void setCardReader(K10Terminal k10Terminal, CardReader cardReader) {
    k10Terminal.cardReader = cardReader;
  }

  public static void setCryptoDevice(K10Terminal k10Terminal, CryptoDevice cryptoDevice) {
    k10Terminal.cryptoDevice = cryptoDevice;
  }

  public static void setCustomerScreen(K10Terminal k10Terminal, CustomerScreenEmpty customerScreen) {
    k10Terminal.customerScreen = customerScreen;
  }

  public static void setDevice(K10Terminal k10Terminal, SysClient device) {
    k10Terminal.device = device;
  }

  public static void setLed(K10Terminal k10Terminal, LED led) {
    k10Terminal.led = led;
  }

  public static void setPinPad(K10Terminal k10Terminal, PinPadEmpty pinPad) {
    k10Terminal.pinPad = pinPad;
  }

  public static void setPrinter(K10Terminal k10Terminal, CheckPrinter printer) {
    k10Terminal.printer = printer;
  }

  public static void setSerial(K10Terminal k10Terminal, Serial serial) {
    k10Terminal.serial = serial;
  }
}
