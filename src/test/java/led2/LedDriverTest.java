package led2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xinguodu.ddiinterface.Ddi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import led3.DdiLedController;
import led3.LedChannel;

/**
 * N5: LEDs through the Ddi driver; led2 maps colours to light types, led3 numbers the channels.
 */
@RunWith(RobolectricTestRunner.class)
public class LedDriverTest {

    @Test
    public void coloursAndChannelsLightTheirDriverLeds() {
        Ddi.leds.clear();
        LedDriver driver = new LedDriver(null);
        driver.setLedState(LedColor.RED, true);
        driver.setLedState(LedColor.GREEN, true);
        driver.setLedState(LedColor.GREEN, false);
        driver.setLedState(null, true);
        assertEquals(Integer.valueOf(1), Ddi.leds.get(4));
        assertEquals(Integer.valueOf(0), Ddi.leds.get(3));
        assertFalse(LedDriver.needsClose);

        new DdiLedController(null).setLed(LedChannel.SYS_RED, true);
        assertEquals(Integer.valueOf(1), Ddi.leds.get(12));
        assertTrue(Ddi.ledOpen);
    }
}
