package com.torrovik.tap2phonenative.hal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The Tap2Phone isolated service that app.core.IsolatedServiceBinder binds: it answers isRunning
 * over IsolatedService2 from the native HAL (native3).
 */
public class IsolatedService extends Service {

    private final IsolatedService2.Stub binder = new IsolatedService2.Stub() {
        @Override
        public boolean isRunning() {
            return new NativeHal(0).isAvailable();
        }

        @Override
        public void release() {
            new NativeHal(0).release();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
