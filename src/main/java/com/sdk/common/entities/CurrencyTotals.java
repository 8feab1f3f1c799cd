/*
 * Holds one per-currency running total, a transaction count and an amount, both kept as strings.
 * It is stored as a Room table keyed by the currency code and mapped to the JSON keys CURR, COUNT
 * and AMOUNT through Gson. The three-argument constructor builds a row directly, the copy
 * constructor clones one, and the amount constructor derives the next total from a previous row.
 */
package com.sdk.common.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Entity
public class CurrencyTotals {

    /**
     * Primary key, so the table keeps at most one row per currency value; Room requires it to be
     * non-null.
     */
    @Expose @SerializedName("CURR")
    @NonNull
    @ColumnInfo(name = "CURR")
    @PrimaryKey
    private String currency;
    @Expose @SerializedName("COUNT")
    @ColumnInfo(name = "COUNT")
    private String count;
    @Expose @SerializedName("AMOUNT")
    @ColumnInfo(name = "AMOUNT")
    private String amount;

    public CurrencyTotals(String currency, String count, String amount) {
        this.currency = currency;
        this.count = count;
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public CurrencyTotals(CurrencyTotals currencyTotals) {
        this.currency = currencyTotals.currency;
        this.count = currencyTotals.count;
        this.amount = currencyTotals.amount;
    }

    /**
     * Builds the next running total by adding one sale: the count goes up by one and the amounts
     * are summed as long. For example, previous COUNT "4" and AMOUNT "1500" plus amount "250" give
     * "5" and "1750". Both strings must parse as integers or NumberFormatException is thrown, and
     * the currency is taken from the previous row.
     */
    public CurrencyTotals(String amount, CurrencyTotals currencyTotals) {
        int updatedCount = Integer.parseInt(currencyTotals.getCount()) + 1;
        long previousAmount = Long.parseLong(currencyTotals.getAmount());
        long updatedAmount = Long.parseLong(amount) + previousAmount;

        this.currency = currencyTotals.getCurrency();
        this.count = String.valueOf(updatedCount);
        this.amount = String.valueOf(updatedAmount);
    }
}
