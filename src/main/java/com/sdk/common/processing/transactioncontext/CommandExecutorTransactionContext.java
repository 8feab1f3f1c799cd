/*
 * Keeps the state of one command-execution transaction: a string map of values, the
 * ShowFormCommand being shown and the last BaseCommand. The salt has no field of its own. It is an
 * entry of that same map under SAVED_RKL_SALT_KEY, so setSalt, getSalt, setValues and clear all
 * act on one map.
 */
package com.sdk.common.processing.transactioncontext;

import java.util.HashMap;
import java.util.Map;

import app.command.ShowFormCommand;
import app.command2.BaseCommand;

public class CommandExecutorTransactionContext extends TransactionContext {

    private Map<String, String> keyValue;

    private ShowFormCommand command;

    private BaseCommand lastCommand;

    private final String SAVED_RKL_SALT_KEY = "SAVED_RKL_SALT_KEY";

    public CommandExecutorTransactionContext() {
        this.keyValue = new HashMap<>();
        this.command = null;
        this.lastCommand = null;
    }

    /**
     * Empties the live map in place, which also drops the salt, and nulls command; lastCommand is
     * kept.
     */
    public void clear() {
        this.command = null;
        this.keyValue.clear();
    }

    public ShowFormCommand getCommand() {
        return command;
    }

    public Map<String, String> getValues() {
        return keyValue;
    }

    public BaseCommand getLastCommand() {
        return lastCommand;
    }

    public String getSaltKeyName() {
        return SAVED_RKL_SALT_KEY;
    }

    /**
     * Returns null until setSalt has run, and again after clear.
     */
    public String getSalt() {
        return getValues().get(SAVED_RKL_SALT_KEY);
    }

    @Override
    public String toString() {
        return "CommandExecutorTransactionContext(keyValue=" + getValues() + ", command=" + getCommand()
                + ", lastCommand=" + getLastCommand() + ", SAVED_RKL_SALT_KEY=" + getSaltKeyName() + ")";
    }

    public void setCommand(final ShowFormCommand command) {
        this.command = command;
    }

    /**
     * Replaces the map reference, so later setSalt calls write into the caller's map; a null map
     * makes setSalt, getSalt and clear throw NullPointerException.
     */
    public void setValues(final Map<String, String> keyValue) {
        this.keyValue = keyValue;
    }

    public void setLastCommand(final BaseCommand lastCommand) {
        this.lastCommand = lastCommand;
    }

    public void setSalt(String salt) {
        keyValue.put(SAVED_RKL_SALT_KEY, salt);
    }
}
