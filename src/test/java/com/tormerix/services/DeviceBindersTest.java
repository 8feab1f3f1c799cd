package com.tormerix.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pos.sdk.accessory.PosAccessoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Beeper, LEDs, device information and the SP clock through the binders ServiceManager hands
 * out.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceBindersTest extends BinderTestBase {

    @Test
    public void beepLedAndClockReachTheAccessoryService() throws Exception {
        services.getBeeper().beep(200, 1500, 1);
        services.getLed().enableLedIndex(32, true);
        services.getLed().enableLedIndex(64, 300, 200);
        assertEquals(java.util.Arrays.asList("beep true 1500 200", "led 32 true", "ledflash 64 300 200"),
                PosAccessoryManager.getDefault().events);

        byte[] time = {0x26, 0x01, 0x02, 0x03, 0x04, 0x05};
        services.getDeviceinfo().setSpTime(time);
        assertArrayEquals(new byte[]{0x26, 0x01, 0x02, 0x03, 0x04}, java.util.Arrays.copyOf(services.getDeviceinfo().getSpTime(), 5));
        assertEquals("DSN00000001", services.getDeviceinfo().getSN());
    }

    @Test
    public void badArgumentsAreRefusedBeforeTheDevice() throws Exception {
        try {
            services.getLed().enableLedIndex(3, true);
            fail("LED 3 accepted");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("idx"));
        }
        try {
            services.getBeeper().beep(-1, 1500, 1);
            fail("negative time accepted");
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("time"));
        }
        assertTrue(PosAccessoryManager.getDefault().events.isEmpty());
    }
}
