/*
 * Maps each transaction type to a fixed one-byte code that getCode returns.
 */
package app.emv4;

public enum RupayTransactionType {
    RUPAY_TRANSTYPE_GOODS((byte) 0x00),
    RUPAY_TRANSTYPE_CASH((byte) 0x01),
    RUPAY_TRANSTYPE_CASHBACK((byte) 0x09),
    RUPAY_TRANSTYPE_REFUND((byte) 0x20),
    RUPAY_TRANSTYPE_MONEYADD((byte) 0x28),
    RUPAY_TRANSTYPE_BALANCEENQUIRY((byte) 0x31),
    RUPAY_TRANSTYPE_VOID((byte) 0x34),
    RUPAY_TRANSTYPE_SERVICECREATION((byte) 0x83),
    RUPAY_TRANSTYPE_OTHER((byte) 0xFF);
    /**
     * Codes above 0x7F are negative as Java bytes: 0x83 reads as -125 and 0xFF as -1, so use code
     * & 0xFF to get the unsigned value.
     */
    public final byte code;

    RupayTransactionType(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}
