package app.receipt2;

public enum TransactionType {
    SALE((int) 1),
    VOID((int) 4),
    EMERGENCY_VOID((int) 5),
    REFUND((int) 29),
    BALANCE((int) 13),
    AUTHORISATION((int) 15),
    AUTH_CONFIRM((int) 16),
    AUTH_CANCEL((int) 17),
    RECONCILIATION((int) 59),
    PAYMENT((int) 61),
    /**
     * DATA_LIST and READ_CARD_DISCOUNT both use -1, so a code does not identify one constant; any
     * code-to-constant lookup must handle this.
     */
    DATA_LIST((int) -1),
    READ_CARD_BANK((int) 201),
    READ_CARD_DISCOUNT((int) -1),
    LOG((int) 101),
    REPORT((int) 102),
    CARD_DATA((int) 30),
    STATUS((int) 31);

    public final int code;

    TransactionType(int code) {
        this.code = code;
    }

    /**
     * Returns a new array on each call, in declaration order, so callers may change it.
     */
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
