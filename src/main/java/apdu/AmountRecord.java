/*
 * Holds a currency code, an amount, a fee and a total as plain ints with no checks between them;
 * total is set on its own and is not computed from amount and fee here. Each setter returns 0,
 * typed byte for total, fee and currency and int for amount.
 */
package apdu;

/// Declares the fields of a data structure.
public class AmountRecord {
    public int currency;

    public int amount;

    public int fee;

    public int total;

    public byte setTotal(int value) {
        total = value;
        ;
        return 0;
    }

    public int getTotal() {
        return total;
    }

    public int getAmount() {
        return amount;
    }

    public int setAmount(int value) {
        amount = value;
        ;
        return 0;
    }

    public byte setFee(int value) {
        fee = value;
        ;
        return 0;
    }

    public int getFee() {
        return fee;
    }

    public byte setCurrency(int value) {
        currency = value;
        ;
        return 0;
    }

    public int getCurrency() {
        return currency;
    }

}
