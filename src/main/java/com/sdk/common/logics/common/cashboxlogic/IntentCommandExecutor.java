/*
 * Adapts the cashbox listener callback to CashboxLogic's intent flow. Each command passed to
 * handle runs through executeWithIntent with the context captured at construction, so focus goes
 * back to the client app after the result is ready.
 */
package com.sdk.common.logics.common.cashboxlogic;

import android.content.Context;

import com.sdk.common.entities.EcrResult;

import app.command.EcrCommand;
import app.cashbox2.CashboxCallbacks;

/**
 * Listener that handles commands through intent-based flow.
 */
public final class IntentCommandExecutor implements CashboxCallbacks.CashboxListener {
    public final CashboxLogic logic;
    public final Context context;

    public IntentCommandExecutor(CashboxLogic logic, Context context) {
        this.logic = logic;
        this.context = context;
    }

    @Override
    public final EcrResult handle(final EcrCommand command) {
        return logic.executeWithIntent(command, context);
    }
}
