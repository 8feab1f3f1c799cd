package com.torrovik.cardterminal.hal.p2000l;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the system's "android.intent.action.INSTALL_APP_HIDE" broadcast that ends a silent
 * install and hands its result code (0 success, negative failure) to the callback.
 */
public class InstallAppHideReceiver extends BroadcastReceiver {

    public interface Callback {
        void onResult(int errCode);
    }

    public static final String EXTRA_ERR_CODE = "errCode";

    private final Callback callback;

    public InstallAppHideReceiver(Context context, Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callback.onResult(intent.getIntExtra(EXTRA_ERR_CODE, -100));
    }
}
