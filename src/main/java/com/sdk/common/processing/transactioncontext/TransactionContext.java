package com.sdk.common.processing.transactioncontext;

import app.command2.BaseCommand;

/**
 * Base of the per-transaction state holders: each keeps the last command and can be cleared
 * when a new transaction starts.
 */
public abstract class TransactionContext {

    public abstract BaseCommand getLastCommand();

    public abstract void setLastCommand(BaseCommand lastCommand);

    public abstract void clear();
}
