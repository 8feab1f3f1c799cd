/*
 * Holds three int constants, 0, 1 and 2, copied into the classes that read them.
 */
package emv4;

public class EmvModes {

    public static final int modeZero = 0;
    public static final int modeOne = 1;
    public static final int modeTwo = 2;
}
