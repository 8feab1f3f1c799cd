package lefu.api;

/**
 * Input of startPboc: amounts in minor units as digit strings, the transaction type byte
 * (0 sale, 32 void, 48 balance) and whether the card may go online.
 */
public class EmvTransaction {
    public String amount = "0";
    public String otherAmount = "0";
    public byte transType;
    public boolean online;
}
