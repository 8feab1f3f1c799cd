/*
 * Sends all queued messages in one call to CommandServiceFactory.exchangeMessages and returns the
 * commands from the reply, in order, as a deque. Unless the transaction context is refreshable, it
 * first posts a PleaseWaitEvent on the default EventBus.
 */
package com.sdk.common.processing.handlers;

import android.content.Context;

import app.error.CodedException;
import app.error.ErrorCode;
import app.command2.BaseCommand;
import app.command2.ResponseMessage;
import app.service.CommandServiceFactory;

import com.sdk.common.processing.events.PleaseWaitEvent;
import com.sdk.common.processing.exceptions.ProcessingRuntimeException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OnlineHandler extends MessageHandler {

    private final String logTag = OnlineHandler.class.getCanonicalName();

    /**
     * A response is valid only when it is non-null, reports success and has a non-empty command
     * list.
     */
    public boolean isResponseValid(ResponseMessage response) {
        return response == null || !response.isSuccess() || response.getCommands() == null || response.getCommands().isEmpty() ? false : true;
    }

    @Override
    public Deque<BaseCommand> process(final Context context) throws CodedException {
        logger.verbose(logTag, "Online handler start");

        if(!transactionContext.isRefreshable()){
            EventBus.getDefault().post(new PleaseWaitEvent());
        }

        ResponseMessage response = CommandServiceFactory.exchangeMessages(context,new ArrayList<>(messages));

        // The exception is unchecked, and because the queue is cleared only after this check, a
        // failed exchange leaves every message queued.
        if (!isResponseValid(response)) {
            throw new ProcessingRuntimeException(ErrorCode.CommonError.ERROR_PROCESSING);
        }

        messages.clear();

        List<BaseCommand> commands = response.getCommands();

        Deque<BaseCommand> commandsDeque = new ArrayDeque(commands);

        return commandsDeque;
    }
}
