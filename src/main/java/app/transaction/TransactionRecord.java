/*
 * Holds one transaction's terminal card type with its amount, fee and balance as plain ints behind
 * getters and setters; nothing relates the three numbers or checks their range or sign.
 */
package app.transaction;

import app.reader.MemoryCardType;

public class TransactionRecord {
    public MemoryCardType terminal;
    public int amount;
    public int fee;
    public int balance;

    /**
     * Leaves terminal null and every int at zero until the setters run.
     */
    public TransactionRecord() {}

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setTerminal(MemoryCardType terminal) {
        this.terminal = terminal;
    }

    public MemoryCardType getTerminal() {
        return terminal;
    }

    public void setFee(int fee) {
        this.fee = fee;
    }

    public int getFee() {
        return fee;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getBalance() {
        return balance;
    }

    /**
     * Stores each argument as given, with no validation.
     */
    public TransactionRecord(MemoryCardType terminal, int amount, int fee, int balance) {
        this.terminal = terminal;
        this.amount = amount;
        this.fee = fee;
        this.balance = balance;
    }
}
