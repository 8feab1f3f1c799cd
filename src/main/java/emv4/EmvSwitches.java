/*
 * switchOff is 0 and switchOn is 1, copied into readers at compile time.
 */
package emv4;

public class EmvSwitches {
    public static final int switchOff = 0;
    public static final int switchOn = 1;
}
