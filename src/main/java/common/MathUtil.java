package common;

/**
 * Rounds a length up to whole blocks: (value + add) / divisor * multiplier, e.g. (13, 7, 8, 8)
 * gives 16 and (16, 7, 8, 8) gives 16. Every member is the same computation under the name its
 * caller gives it.
 */
public class MathUtil {

    public static int roundUp(int value, int add, int divisor, int multiplier) {
        return (value + add) / divisor * multiplier;
    }

    public static int alignUp(int value, int add, int divisor, int multiplier) {
        return roundUp(value, add, divisor, multiplier);
    }

    public static int alignLength(int value, int add, int divisor, int multiplier) {
        return roundUp(value, add, divisor, multiplier);
    }

    public static int paddedLength(int value, int add, int divisor, int multiplier) {
        return roundUp(value, add, divisor, multiplier);
    }

    public static int clamp(int value, int add, int divisor, int multiplier) {
        return roundUp(value, add, divisor, multiplier);
    }
}
