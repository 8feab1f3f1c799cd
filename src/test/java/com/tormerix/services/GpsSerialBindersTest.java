package com.tormerix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.payment.GpsSource;
import callback.GPSCallBack;

/**
 * P6: the GPS binder answers the location broadcast of the location service; the serial port
 * binder refuses a port that is not there.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsSerialBindersTest extends BinderTestBase {

    @Test
    public void aLocationBroadcastReachesTheGpsCallback() throws Exception {
        final List<GpsSource> got = new ArrayList<>();
        services.getGPS().startGPS(new GPSCallBack() {
            @Override
            public void onLocation(GpsSource location) {
                got.add(location);
            }

            @Override
            public void onError(String message) {
                fail(message);
            }
        });
        Intent location = new Intent("bd.request.location");
        location.putExtra("latitude", "55.75");
        location.putExtra("lontitude", "37.62");
        app.sendBroadcast(location);
        ShadowLooper.idleMainLooper();
        assertEquals(1, got.size());
        assertEquals("55.75", got.get(0).latitude);
        assertEquals("37.62", got.get(0).lontitude);
    }

    @Test
    public void theSerialPortRefusesUseWhenTheDeviceIsMissing() throws Exception {
        SerialPortBinder port = services.getSerialPort();
        try {
            port.sendData(new byte[]{1, 2, 3});
            fail("sent on a closed port");
        } catch (Exception expected) {
            assertTrue(expected.getMessage() != null);
        }
        try {
            port.openEx("/dev/p3-no-such-tty");
            fail("opened a missing device");
        } catch (Exception expected) {
            assertEquals("ttyOpen failed -1", expected.getMessage());
        }
    }
}
