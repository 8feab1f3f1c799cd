/*
 * Adapts the cashbox listener callback to CashboxLogic's no-intent flow. Each command passed to
 * handle runs through executeWithoutIntent with the context captured at construction, and the
 * foreground is left as it is.
 */
package com.sdk.common.logics.common.cashboxlogic;

import android.content.Context;

import com.sdk.common.entities.EcrResult;

import app.command.EcrCommand;
import app.cashbox2.CashboxCallbacks;

/**
 * Listener that handles commands through no-intent flow.
 */
public final class NoIntentCommandExecutor implements CashboxCallbacks.CashboxListener {
    public final CashboxLogic logic;
    public final Context context;

    public NoIntentCommandExecutor(CashboxLogic logic, Context context) {
        this.logic = logic;
        this.context = context;
    }

    @Override
    public final EcrResult handle(final EcrCommand command) {
        return logic.executeWithoutIntent(command, context);
    }
}
