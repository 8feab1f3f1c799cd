// Stand-in for android.device.MaxqManager of the i9100 ROM framework (the MAXQ security processor, here its
// indicator LEDs): setIndicatorLED(index 0..3, 1 on / 0 off); the states are kept in leds.
package android.device;

public class MaxqManager {
    public static final int[] leds = new int[4];

    public int setIndicatorLED(int index, int on) {
        if (index < 0 || index >= leds.length) return -1;
        leds[index] = on;
        return 0;
    }
}
