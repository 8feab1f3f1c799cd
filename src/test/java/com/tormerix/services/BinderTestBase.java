package com.tormerix.services;

import android.app.Application;

import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.cardreader.PosCardReaderManager;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * The binders of each test are the ones ServiceManager hands out after the start; forceinit
 * builds them again on this test's application.
 */
public abstract class BinderTestBase {

    protected Application app;
    protected ServiceManager services;

    @Before
    public void startServices() throws Exception {
        app = RuntimeEnvironment.getApplication();
        services = ServiceManager.getInstence();
        services.init(app);
        services.forceinit(app, () -> {
        });
        PosCardReaderManager.removeAll();
        PosAccessoryManager.getDefault().clearRecords();
    }
}
