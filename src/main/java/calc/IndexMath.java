package calc;

/**
 * Work-key slot arithmetic: each master key owns a run of span work-key slots from base.
 */
public final class IndexMath {

    private IndexMath() {
    }

    /**
     * The slot of work key number slot (0 to span - 1) of master key group, whose run starts at
     * base: base + slot. -2 when slot is outside the run or group is negative.
     */
    public static int combine(int group, int span, int slot, int base) {
        if (group < 0 || slot < 0 || slot >= span) {
            return -2;
        }
        return base + slot;
    }
}
