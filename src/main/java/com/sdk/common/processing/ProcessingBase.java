/*
 * Base for processing classes: keeps the transaction context and TransactionProcessor given to the
 * constructor, and takes the Logger and AbstractTerminal singletons once at construction for
 * subclasses to use.
 */
package com.sdk.common.processing;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.sdk.common.messages.terminal.NoOpMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import app.command2.BaseCommand;
import app.error.ErrorCode;
import app.log.Logger;

public class ProcessingBase {

    protected final Logger logger;
    protected final AbstractTerminal terminal;
    protected final CommandExecutorTransactionContext transactionContext;
    protected final TransactionProcessor contextSwitcher;

    public ProcessingBase(CommandExecutorTransactionContext transactionContext, TransactionProcessor contextSwitcher){
        this.transactionContext = transactionContext;
        this.contextSwitcher = contextSwitcher;
        logger = Logger.getInstance();
        terminal = AbstractTerminal.getInstance();
    }

    /**
     * Answers the given command with a NoOpMessage that echoes its command id, carries the
     * terminal serial number and always has the ERROR_ACTIVITY_IS_NULL code; the command and its
     * details are both dereferenced, so neither may be null.
     */
    public TerminalMessage createErrorResponse(BaseCommand baseCommand) {
        NoOpMessage errResult = new NoOpMessage();
        errResult.setCommandId(baseCommand.getDetails().getCommandId());
        errResult.setTerminalSN(terminal.getSN());
        errResult.setErrorCode(ErrorCode.CommonError.ERROR_ACTIVITY_IS_NULL.code());
        return errResult;
    }
}
