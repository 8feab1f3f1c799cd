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
 * The GPS binder answers the location broadcast of the location service; the serial port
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

    @Test
    public void bytesSentOnAnOpenPortComeBackFromItsOtherEnd() throws Exception {
        // a FIFO stands for a serial line looped back on itself
        java.io.File fifo = new java.io.File(System.getProperty("java.io.tmpdir"), "p3-tty-" + System.nanoTime());
        assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
        try {
            SerialPortBinder port = services.getSerialPort();
            assertTrue(port.openEx(fifo.getPath()));
            assertTrue(port.sendData(new byte[]{0x02, 0x31, 0x03}));
            assertEquals("[2, 49, 3]", java.util.Arrays.toString(port.readData(1000)));
            assertTrue(port.close());
        } finally {
            fifo.delete();
        }
    }

    @Test
    public void theSerialPortOpensAtTheAskedSpeed() throws Exception {
        Process pty = new ProcessBuilder("python3", "-c",
                "import os,pty,sys\nm,s=pty.openpty();print(os.ttyname(s),flush=True);sys.stdin.read()").start();
        try {
            String path = new java.io.BufferedReader(new java.io.InputStreamReader(pty.getInputStream())).readLine();
            SerialPortBinder port = services.getSerialPort();
            assertTrue(port.openEx(path));
            assertTrue(port.init(9600, (byte) 1, (byte) 8, (byte) 0, false));
            Process stty = new ProcessBuilder("stty", "-F", path, "speed").start();
            assertEquals("9600", new java.io.BufferedReader(new java.io.InputStreamReader(stty.getInputStream())).readLine());
            assertTrue(port.close());
        } finally {
            pty.destroy();
        }
    }
}
