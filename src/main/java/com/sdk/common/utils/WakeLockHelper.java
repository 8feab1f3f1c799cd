/*
 * Holds one shared partial wake lock that keeps the CPU running for at most two minutes.
 * acquireWakeLock swaps any held lock for a new one from the power service, and releaseWakeLock
 * can free it early.
 */
package com.sdk.common.utils;

import android.content.Context;
import android.os.PowerManager;

import app.cashbox2.AppSettings;
import com.sdk.common.logics.common.staterouter.StateRouter;

public class WakeLockHelper {

    public static WakeLockHelper instance;
    public final String tag = WakeLockHelper.class.getCanonicalName();

    public PowerManager.WakeLock wakeLock;

    public static WakeLockHelper getInstance() {
        if (instance == null) instance = new WakeLockHelper();
        return instance;
    }

    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }


    public void acquireWakeLock() {

        Context context = StateRouter.getInstance().getGlobalManager().getStore().getContext();

        // Releases the previous lock first so that a repeat call does not leave an older lock held
        // next to the new one.
        releaseWakeLock();

        String wakeLockTag = AppSettings.applicationId + "::WakeLockTag";

        PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);

        /* Timeout releases the WakeLock in any case */
        wakeLock.acquire(60 * 2 * 1000L /*2 minutes*/);

    }
}
