/*
 * Mutable holder with public fields for card, PIN and response data. Both constructors leave every
 * field null.
 */
package lefu.api;

public class TransactionData {
    public byte[] icData;
    public String cardNumber;
    public String expiry;
    public String holderName;
    public String pin;
    public byte[] responseData;

    public TransactionData() {
    }

    public TransactionData(int i) {
    }
}
