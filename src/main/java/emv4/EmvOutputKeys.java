/*
 * Holds three string key constants; readers depend on the literal text, not on the field names.
 */
package emv4;

public class EmvOutputKeys {

    public static final String scriptResultKey = "scriptResult";

    public static final String emvLogKey = "emvLog";

    public static final String ecBalanceKey = "ecBalance";
}
