package calc;

/**
 * Integer scaling of size codes.
 */
public final class IntMath {

    private IntMath() {
    }

    /**
     * Size code value in units of unit, each unit worth step, never above max: (3, 1, 38, 118)
     * gives 114, (4, 1, 38, 118) gives 118.
     */
    public static int linear(int value, int unit, int step, int max) {
        return Math.min(max, value / unit * step);
    }
}
