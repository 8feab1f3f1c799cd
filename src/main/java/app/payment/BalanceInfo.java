/*
 * Carries a balance enquiry result for up to two currencies as Intent extras, each currency paired
 * with its balance under fixed keys. The setters return this, so both pairs can be chained on a
 * new instance.
 */
package app.payment;

import android.content.Intent;

/**
 * 多币种余额查询结果
 */
public class BalanceInfo extends IntentWrapper {
    public static final String BALANCE_KEY = "balance";
    public static final String CURRENCY_KEY = "currency";
    public static final String SECOND_BALANCE_KEY = "sec_balance";
    public static final String SECOND_CURRENCY_KEY = "second_currency";

    public BalanceInfo() {
        super(new Intent());
    }

    public String getCurrency() {
        return intent.getStringExtra(CURRENCY_KEY);
    }

    /**
     * Returns 0 when no balance was stored, so a zero balance and a missing one look the same.
     */
    public int getBalance() {
        return intent.getIntExtra(BALANCE_KEY, 0);
    }

    public String getSecondCurrency() {
        return intent.getStringExtra(SECOND_CURRENCY_KEY);
    }

    public int getSecondBalance() {
        return intent.getIntExtra(SECOND_BALANCE_KEY, 0);
    }

    /**
     * @param currency 一币种
     * @param balance  余额
     */
    public BalanceInfo setCurrencyAndBalance(String currency, int balance) {
        // Currency and balance are always written together, which keeps each pair in step.
        intent.putExtra(CURRENCY_KEY, currency);
        intent.putExtra(BALANCE_KEY, balance);
        return this;
    }

    /**
     * @param currency 二币种
     * @param balance  余额
     */
    public BalanceInfo setSecondCurrencyAndBalance(String currency, int balance) {
        intent.putExtra(SECOND_CURRENCY_KEY, currency);
        intent.putExtra(SECOND_BALANCE_KEY, balance);
        return this;
    }

    public BalanceInfo(Intent intent) {
        super(intent);
    }
}
