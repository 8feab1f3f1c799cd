package entry;

/**
 * Manager-password step of secure key entry; the ordinal is the mode code sent to the keypad.
 */
public enum PinEntryMode {
    MODE_INPUT_PWD_A,
    MODE_INPUT_PWD_B,
    MODE_INPUT_PWD_C,
    MODE_INPUT_PWD_A_SECOND,
    MODE_INPUT_PWD_B_SECOND,
    MODE_INPUT_PWD_C_SECOND,
    MODE_INPUT_VERIFY_PWD_A,
    MODE_INPUT_VERIFY_PWD_B,
    MODE_INPUT_VERIFY_PWD_C
}
