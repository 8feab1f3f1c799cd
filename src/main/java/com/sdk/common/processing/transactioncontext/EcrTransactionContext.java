/*
 * Holds one ECR command and its result, both null until set. getInstance creates a single shared
 * instance on its first call and returns that same object afterwards. The constructor is public,
 * so objects made with new are separate from the shared one and share none of its state.
 */
package com.sdk.common.processing.transactioncontext;

import com.sdk.common.entities.EcrResult;

import app.command.EcrCommand;

public class EcrTransactionContext {

    private static EcrTransactionContext instance;

    public static EcrTransactionContext getInstance() {

        if (instance == null) {
            instance = new EcrTransactionContext();
        }

        return instance;
    }

    private EcrCommand command;
    private EcrResult result;

    public EcrTransactionContext() {
        command = null;
        result = null;
    }

    public EcrCommand getEcrCommand() {
        return command;
    }

    public EcrResult getEcrResult() {
        return result;
    }

    @Override
    public String toString() {
        return "EcrTransactionContext(ecrCommand=" + getEcrCommand() + ", ecrResult=" + getEcrResult() + ")";
    }

    public void setEcrCommand(final EcrCommand ecrCommand) {
        command = ecrCommand;
    }

    public void setEcrResult(final EcrResult ecrResult) {
        result = ecrResult;
    }

}
