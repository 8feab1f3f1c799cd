/*
 * Maps each card scheme to a fixed integer code that is not its ordinal: codes jump from 8 to 15,
 * so UNIONPAY has ordinal 9 but code 15.
 */
package app.terminal2;

public enum CardScheme {
    AUTO(0), MASTERCARD(1), MAESTRO(2), VISA(3), VISA_ELECTRON(4),
    AMEX(5), DINERS_CLUB(6), PRO100(7), CASHIERCARD(8),
    UNIONPAY(15), UNIONPAYDEBIT(16),
    MIR_CREDIT_COBADGE(17), MIR_DEBIT(18), MIR_CREDIT(19),
    ID(20), JCB(21);

    public final int code;
    /**
     * Builds a fresh array of all sixteen constants, in declaration order, on every call.
     */
    public static CardScheme[] allSchemes()
    {
        return new CardScheme [] {
                AUTO, MASTERCARD, MAESTRO, VISA, VISA_ELECTRON,
                AMEX, DINERS_CLUB, PRO100, CASHIERCARD,
                UNIONPAY, UNIONPAYDEBIT, MIR_CREDIT_COBADGE,
                MIR_DEBIT, MIR_CREDIT,
                ID, JCB
        };
    }
    CardScheme(int code) { this.code = code; }
    public int getCode() { return code; }
}
