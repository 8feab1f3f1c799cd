/*
 * Holds string keys for result entries and four int result codes, all compile-time constants.
 */
package emv4;

public class EmvResultKeys {

    public static final String pinKey = "pin";
    public static final String cardSnKey = "cardSN";

    public static final String cvmFlagKey = "cvmFlag";
    public static final String emvTranResultKey = "emvTranResult";
    public static final String cvmSignatureKey = "cvm_signature";

    /**
     * Only codes 0, 2, 3 and 5 have names; no other value has a constant here.
     */
    public static final int resultCodeOk = 0;
    public static final int resultCodeTwo = 2;
    public static final int resultCodeThree = 3;
    public static final int resultCodeFive = 5;
}
