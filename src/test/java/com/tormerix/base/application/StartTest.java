package com.tormerix.base.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.tormerix.services.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.database.DatabaseManager;
import app.trace.XmlConfigReader;

/**
 * The application named in the manifest starts the local database and the device service
 * as assets/config.xml asks.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void manifestApplicationReadsConfigAndBuildsTheBinders() throws Exception {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertSame(app, BaseApplication.getInstance());
        assertEquals(1, new XmlConfigReader(0).readIntConfig(app, "config.xml", "initDataBase"));
        assertEquals(1, new XmlConfigReader(0).readIntConfig(app, "config.xml", "initServiceManager"));

        assertTrue(DatabaseManager.getInstance().isInitialized());
        ServiceManager sm = ServiceManager.getInstence();
        assertNotNull(sm.getBeeper());
        assertNotNull(sm.getDeviceinfo());
        assertNotNull(sm.getLed());
        assertNotNull(sm.getPinpad());
        assertNotNull(sm.getPrinter());
        assertNotNull(sm.getPboc());
        assertNotNull(sm.getScan());
        assertNotNull(sm.getGPS());
        assertNotNull(sm.getSerialPort());
        // the SP version read at start
        assertEquals("2.1.30_20180101", sm.SDK_VERSION);
    }

    @Test
    public void configReaderRefusesAMissingFileAndAMissingFlag() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        try {
            new XmlConfigReader(0).readIntConfig(app, "absent.xml", "initDataBase");
            throw new AssertionError("no error for a missing file");
        } catch (Exception e) {
            assertEquals(0, ((sdk.exceptions.SdkException) e).getErrorCode());
        }
        try {
            new XmlConfigReader(0).readIntConfig(app, "config.xml", "initNothing");
            throw new AssertionError("no error for a missing flag");
        } catch (Exception e) {
            assertEquals(1, ((sdk.exceptions.SdkException) e).getErrorCode());
        }
    }
}
