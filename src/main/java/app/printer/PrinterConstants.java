/*
 * Holds int constants named by position or role rather than by meaning: sizes, modes, commands, a
 * zero success code with negative error codes, and numbered types, indexes, levels, states,
 * options, switches and steps. Many names share a value, so a comparison cannot tell them apart;
 * for example, RESULT_OK, NONE, DISABLED, SWITCH_OFF, MODE_0 and CMD_0 all equal 0.
 */
package app.printer;

public class PrinterConstants {
    /**
     * SIZE_2 stands apart from the hex-written sizes, which climb by 4 from 16 to 32.
     */
    public static final int SIZE_2 = 2;
    public static final int SIZE_16 = 0x10;   // 16
    public static final int SIZE_20 = 0x14;   // 20
    public static final int SIZE_24 = 0x18;   // 24
    public static final int SIZE_28 = 0x1C;   // 28
    public static final int SIZE_32 = 0x20;   // 32

    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;

    public static final int CMD_0 = 0;
    public static final int CMD_1 = 1;
    public static final int CMD_2 = 2;
    public static final int CMD_3 = 3;
    /**
     * RESULT_OK is 0 and every ERROR_ and FAIL_ value here is negative, so for these codes a test
     * of ret < 0 separates failure from success.
     */
    public static final int RESULT_OK = 0;
    public static final int ERROR_1 = -1;
    public static final int ERROR_2 = -2;
    public static final int ERROR_3 = -3;
    public static final int ERROR_4 = -4;
    public static final int ERROR_5 = -5;
    public static final int ERROR_6 = -6;
    public static final int ERROR_7 = -7;
    public static final int ERROR_8 = -8;
    public static final int ERROR_9 = -9;
    public static final int ERROR_10 = -10;
    public static final int ERROR_11 = -11;
    public static final int NONE = 0;

    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int INDEX_0 = 0;
    public static final int INDEX_1 = 1;
    public static final int INDEX_2 = 2;
    public static final int INDEX_3 = 3;
    public static final int INDEX_4 = 4;
    public static final int INDEX_5 = 5;
    public static final int INDEX_6 = 6;
    public static final int INDEX_7 = 7;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int STATE_0 = 0;
    public static final int STATE_3 = 3;
    public static final int OPTION_0 = 0;
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;
    /**
     * SWITCH_OFF and SWITCH_ON hold the same 0 and 1 as DISABLED and ENABLED, and as OPTION_0 and
     * OPTION_1.
     */
    public static final int SWITCH_OFF = 0;
    public static final int SWITCH_ON = 1;
    public static final int DISABLED = 0;
    public static final int ENABLED = 1;

    public static final int STEP_1 = 1;
    public static final int STEP_2 = 2;
    public static final int STEP_3 = 3;
    public static final int STEP_4 = 4;
    public static final int STEP_5 = 5;
    public static final int STEP_6 = 6;
    public static final int STEP_7 = 7;
    public static final int STEP_8 = 8;
    public static final int STEP_9 = 9;
    public static final int STEP_10 = 10;
    public static final int STEP_11 = 11;
    public static final int STEP_12 = 12;
    /**
     * STEP_0 is declared after STEP_12 but holds 0, so the steps cover 0 through 12.
     */
    public static final int STEP_0 = 0;

    /**
     * FAIL_3, FAIL_5 and FAIL_2 equal ERROR_3, ERROR_5 and ERROR_2, so a code of -3 matches both
     * FAIL_3 and ERROR_3.
     */
    public static final int FAIL_3 = -3;
    public static final int FAIL_5 = -5;
    public static final int FAIL_2 = -2;

}
