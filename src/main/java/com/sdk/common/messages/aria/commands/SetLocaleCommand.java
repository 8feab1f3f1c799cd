/*
 * Switches the terminal language: the requested locale is upper-cased and saved, then native
 * resources, translations and the resource caches are reloaded in turn, and an OK message is
 * returned.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;

import app.command2.BaseCommand;
import app.command2.TimeoutConstants;
import app.command4.SetLocaleCommandDetails;
import app.error.ErrorCode;
import app.ui.resources.ResourceCache;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.Translator;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.SetLocaleMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import prefs.PreferenceStore;
import ui.resources.ResourceManager;

public class SetLocaleCommand extends BaseCommand<SetLocaleCommandDetails> {

    public final void applyLocale(final Context context) {
        ResourceManager manager = ResourceManager.getInstance(context);

        // A null locale is stored as an empty string; "en" is stored as "EN".
        String locale = details.getLocale() != null ? details.getLocale().toUpperCase() : "";
        PreferenceStore.put(context, "LOCALE_PREFIX", locale);
        ReloadResources(context);
        Translator.getInstance().load(context);
        ResourceCache.getInstance().clearAll();

        // The resource manager is cleared and re-initialized last, after the preference and the
        // translations have changed.
        manager.clearResources();
        manager.init(context);
    }

    @Override
    public SetLocaleCommand copy() {
        return new SetLocaleCommand(this, 0);
    }

    @Override
    public TerminalMessage performCommand(StateRouter stateRouter, CommandExecutorTransactionContext commandExecutorTransactionContext) {
        applyLocale(stateRouter.getGlobalManager().getStore().getContext());
        TerminalMessage message = new SetLocaleMessage();
        // The result is always ERROR_OK, because applyLocale returns no status to check.
        message.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());
        message.setCommandId(details.getCommandId());
        message.setTerminalSN(AbstractTerminal.getInstance().getSN());
        return message;
    }

    @Override
    public long getDefaultTimeout() {
        return TimeoutConstants.TIMEOUT_300000_MS;
    }

    private native void ReloadResources(Context context);

    public SetLocaleCommand(BaseCommand aCommand) {
        super(aCommand);
    }

    /**
     * The int is ignored; copy uses this constructor.
     */
    public SetLocaleCommand(BaseCommand aCommand, int i) {
        super(aCommand);
    }

}
