/*
 * Lets callers switch one LedChannel on or off without knowing the driver.
 */
package led3;

public interface LedController {
    void setLed(LedChannel channel, boolean on);
}
