/*
 * Computes value * weight + offset + bias in plain int arithmetic.
 */
package app.scanner;

public final class LuminanceMath {

    public static int weightedSum(int value, int weight, int offset, int bias) {
        return value * weight + offset + bias;
    }
}
