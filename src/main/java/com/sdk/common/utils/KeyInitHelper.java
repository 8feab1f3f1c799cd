/*
 * Stores initial key values in the terminal key manager and shows error dialogs for crypto-device
 * failures. initKeys writes the same 16-byte array under KLK, MMAC and MPIN, and only a failure in
 * the MMAC/MPIN step reaches the user, through showErrorAlertOnUi.
 */
package com.sdk.common.utils;

import android.app.Activity;
import android.util.Log;

import app.log.Logger;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

public class KeyInitHelper {
  public static final String TAG = "com.sdk.common.utils.i";

  /**
   * Shows the dialog on the calling thread without checking the activity; any error while building
   * or showing it is logged as a warning.
   */
  public static void showErrorAlert(Activity activity, CryptoDeviceException ex) {
    try {
      DialogUtils.createErrorDialog(activity, ex).show();
    } catch (Throwable th) {
      Logger.getInstance().warn(TAG, Log.getStackTraceString(th));
    }
  }

  public static void initKeys(Activity activity) {
    BaseKeyManager keyManager =
        AbstractTerminal.getInstance().getCryptoDevice().getKeyManager();
    byte[] emptyKeyValue = new byte[16];
    try {
      // A KLK failure is only logged, and the MMAC and MPIN writes still run.
      keyManager.saveKey(new KeyParams(KeyType.KLK, emptyKeyValue));
    } catch (CryptoDeviceException ex) {
      Logger.getInstance().error(TAG, Log.getStackTraceString(ex));
    }
    try {
      // The MMAC and MPIN writes share one try, so an MMAC failure skips MPIN.
      keyManager.saveKey(new KeyParams(KeyType.MMAC, emptyKeyValue));
      keyManager.saveKey(new KeyParams(KeyType.MPIN, emptyKeyValue));
    } catch (CryptoDeviceException ex) {
      Logger.getInstance().error(TAG, Log.getStackTraceString(ex));
      showErrorAlertOnUi(activity, ex);
    }
  }

  /**
   * Returns early with a warning if the activity is null, finishing or destroyed; otherwise it
   * posts the dialog to the UI thread.
   */
  public static void showErrorAlertOnUi(final Activity activity, final CryptoDeviceException ex) {
    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
      Logger.getInstance().warn(TAG, "Activity is not valid for showing alert with exception");
      return;
    }
    activity.runOnUiThread(() -> {
      try {
        DialogUtils.createErrorDialog(activity, ex).show();
      } catch (Throwable th) {
        Logger.getInstance().warn(TAG, Log.getStackTraceString(th));
      }
    });
  }
}
