package util;

/**
 * Index arithmetic for key slots kept per area.
 */
public final class IndexMath {

    private IndexMath() {
    }

    /**
     * The flat index of index within area: areas count from first and each holds span indexes,
     * so (area 1, index 5) gives 5 and (area 2, index 5) gives span + 5.
     */
    public static int offsetIndex(int area, int first, int span, int index) {
        return (area - first) * span + index;
    }
}
