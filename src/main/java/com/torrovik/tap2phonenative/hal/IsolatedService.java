package com.torrovik.tap2phonenative.hal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The Tap2Phone isolated service that app.core.IsolatedServiceBinder binds; while bound it
 * answers that it is running.
 */
public class IsolatedService extends Service {

    private final IsolatedService2.Stub binder = new IsolatedService2.Stub() {
        @Override
        public boolean isRunning() {
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
