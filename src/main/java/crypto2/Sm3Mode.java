package crypto2;

public enum Sm3Mode {
    /**
     * Calls send the ordinal, so the declaration order fixes the mode bytes at 0 to 3. Reordering
     * changes what the device receives.
     */
    SM3_TOTAL(0),  // 全部
    SM3_FIRST(0), //分组的首包
    SM3_MID(0), //分组的中间包
    SM3_LAST(0); //分组的尾包

    Sm3Mode() {}

    /**
     * The argument is ignored; every constant passes 0.
     */
    Sm3Mode(int value) {}
}
