/*
 * Base for the handlers that turn a queue of terminal messages into commands. It holds that queue,
 * a MessageHandlerTransactionContext created per instance, and the shared Logger. messages stays
 * null until setMessages is called, and process implementations read it directly. getTag returns
 * this class's own tag even in subclasses, because each subclass declares a separate private
 * logTag.
 */
package com.sdk.common.processing.handlers;

import android.content.Context;

import app.error.CodedException;
import app.log.Logger;
import app.command2.BaseCommand;

import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.MessageHandlerTransactionContext;

import java.util.Deque;
import java.util.Queue;

public abstract class MessageHandler {

    private final String logTag = MessageHandler.class.getCanonicalName();

    protected Logger logger;

    protected Queue<TerminalMessage> messages;

    protected MessageHandlerTransactionContext transactionContext;

    public MessageHandler() {
        this.transactionContext = new MessageHandlerTransactionContext();
        this.logger = Logger.getInstance();
    }

    public Logger getLogger() {
        return logger;
    }

    public Queue<TerminalMessage> getMessages() {
        return messages;
    }

    public String getTag() {
        return logTag;
    }

    public MessageHandlerTransactionContext getTransactionContext() {
        return transactionContext;
    }

    @Override
    public String toString() {
        return "MessagesHandler(messages=" + this.getMessages() + ", transactionContext=" + this.getTransactionContext() + ", logger=" + this.getLogger() + ", TAG=" + this.getTag() + ")";
    }

    public void setLogger(final Logger logger) {
        this.logger = logger;
    }

    public void setMessages(final Queue<TerminalMessage> messages) {
        this.messages = messages;
    }

    public void setTransactionContext(final MessageHandlerTransactionContext transactionContext) {
        this.transactionContext = transactionContext;
    }

    /**
     * Subclasses consume the queued messages and return the resulting commands in order.
     */
    public abstract Deque<BaseCommand> process(Context context) throws CodedException;

}
