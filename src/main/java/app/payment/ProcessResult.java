/*
 * Wraps a transaction processing result in an Intent: an int result, script, reversal and TC data,
 * and up to two currency and balance pairs stored as Strings. The int constants are plain values
 * grouped here, and setResult stores any int without checking it against them.
 */
package app.payment;

import android.content.Intent;

public class ProcessResult extends IntentWrapper{
    public static final int STATUS_1 = 1;
    public static final int CODE_64768 = 64768;
    public static final int CODE_64769 = 64769;
    public static final int CODE_64770 = 64770;
    public static final int CODE_64771 = 64771;
    public static final int CODE_64772 = 64772;
    public static final int CODE_64773 = 64773;
    public static final int STATUS_0 = 0;
    public static final int FLAG_1 = 1;
    public static final int FLAG_0 = 0;
    public static final String SCRIPT_DATA_KEY = "scriptData";
    public static final String REVERSAL_DATA_KEY = "reversalData";
    public static final String RESULT_KEY = "result";
    public static final String TC_DATA_KEY = "tcData";
    /**
     * These balance and currency keys match BalanceInfo's, but the balances are written as Strings
     * here and as ints there. Reading one class's balance through the other finds a value of the
     * wrong type, which Android's Bundle treats as absent, returning the default (0 or null).
     */
    public static final String BALANCE_KEY = "balance";
    public static final String CURRENCY_KEY = "currency";
    public static final String SECOND_BALANCE_KEY = "sec_balance";
    public static final String SECOND_CURRENCY_KEY = "second_currency";

    public ProcessResult() {
        super(new Intent());
    }

    /**
     * @return 返回币种 （0156 人民币 0840 美元 0826 英镑）
     */
    public String getCurrency() {
        return intent.getStringExtra(CURRENCY_KEY);
    }

    /**
     * @return 返回余额
     */
    public String getBalance() {
        return intent.getStringExtra(BALANCE_KEY);
    }

    public int getResult() {
        // Returns -1 when no result was stored.
        return intent.getIntExtra(RESULT_KEY, -1);
    }

    public String getReversalData() {
        return intent.getStringExtra(REVERSAL_DATA_KEY);
    }

    public String getScriptData() {
        return intent.getStringExtra(SCRIPT_DATA_KEY);
    }

    public String getSecondCurrency() {
        return intent.getStringExtra(SECOND_CURRENCY_KEY);
    }

    public String getSecondBalance() {
        return intent.getStringExtra(SECOND_BALANCE_KEY);
    }

    public String getTcData() {
        return intent.getStringExtra(TC_DATA_KEY);
    }

    /**
     * Both values are written in one call so that currency and balance stay paired; the balance
     * text gets no numeric check.
     */
    public void setCurrencyAndBalance(String currency, String balance) {
        intent.putExtra(CURRENCY_KEY, currency);
        intent.putExtra(BALANCE_KEY, balance);
    }

    public void setResult(int result) {
        intent.putExtra(RESULT_KEY, result);
    }

    public void setReversalData(String reversalData) {
        intent.putExtra(REVERSAL_DATA_KEY, reversalData);
    }

    public void setScriptData(String scriptData) {
        intent.putExtra(SCRIPT_DATA_KEY, scriptData);
    }

    /**
     * The second pair is kept under its own keys, so setting it leaves the first pair untouched.
     */
    public void setSecondCurrencyAndBalance(String currency, String balance) {
        intent.putExtra(SECOND_CURRENCY_KEY, currency);
        intent.putExtra(SECOND_BALANCE_KEY, balance);
    }

    public void setTcData(String tcData) {
        intent.putExtra(TC_DATA_KEY, tcData);
    }

    public ProcessResult(Intent intent) {
        super(intent);
    }

    public ProcessResult(Intent intent, int flag) {
        super(intent);
    }
}
