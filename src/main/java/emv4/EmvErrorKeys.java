/*
 * Holds two string keys; their exact text, including spaces, is the key.
 */
package emv4;

public interface EmvErrorKeys {
    String emvErrorCodeKey = "EMV ERROR CODE";
    String emvGotoCodeKey = "EMV_GOTO_CODE";
}
