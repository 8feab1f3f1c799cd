/*
 * Maps each transaction kind to an integer code fixed at construction, readable through the public
 * field or getCode, and allValues returns every constant in declaration order as a new array.
 */
package app.receipt2;

public enum TransactionType {
    SALE(1),
    VOID(4),
    EMERGENCY_VOID(5),
    REFUND(29),
    BALANCE(13),
    AUTHORISATION(15),
    AUTH_CONFIRM(16),
    AUTH_CANCEL(17),
    RECONCILIATION(59),
    PAYMENT(61),
    /**
     * DATA_LIST and READ_CARD_DISCOUNT share -1, so a code alone cannot tell them apart.
     */
    DATA_LIST(-1),
    READ_CARD_BANK(201),
    READ_CARD_DISCOUNT(-1),
    LOG(101),
    REPORT(102),
    CARD_DATA(30),
    STATUS(31);

    public final int code;

    TransactionType(int code) {
        this.code = code;
    }

    public static TransactionType[] allValues() {
        return new TransactionType[]{SALE, VOID, EMERGENCY_VOID, REFUND, BALANCE,
                AUTHORISATION, AUTH_CONFIRM, AUTH_CANCEL, RECONCILIATION,
                PAYMENT, DATA_LIST, READ_CARD_BANK, READ_CARD_DISCOUNT,
                LOG, REPORT, CARD_DATA, STATUS};
    }

    public int getCode() {
        return this.code;
    }
}
