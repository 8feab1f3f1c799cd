package com.torrovik.cardterminal.hal.morefun;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.log.Logger;

/**
 * Logs the package broadcasts (added, removed, replaced) that follow an APK installed by
 * MorefunTerminal.updateSoftware, with the package they name.
 */
public class PackageInstallReceiver extends BroadcastReceiver {
    private static final String TAG = PackageInstallReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getData() != null ? intent.getData().getSchemeSpecificPart() : null;
        Logger.getInstance().info(TAG, intent.getAction() + " " + packageName);
    }
}
