/*
 * Drives an ECR-linked exchange through the event bus. Commands from EcrProcessorCommandEvent are
 * either executed, with their TerminalMessage posted to the context switcher, or, for ECR
 * responses, stored as the current command and answered by an idle message built in processIdle. A
 * pending ECR command arrives in executeEcrCommand on an async thread, which stores it and
 * releases the static latch that waitForEcrIdle blocks on. A single-thread executor runs a
 * watchdog that polls every five seconds and posts a timeout result after five minutes unless the
 * waiting flag is cleared first. Results travel as EcrProcessorEcrResultEvent and are stored by
 * setEcrResult.
 */
package com.sdk.common.processing;

import com.sdk.common.entities.EcrResult;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.IdleMessage;
import com.sdk.common.messages.terminal.PingMessage;
import com.sdk.common.messages.terminal.ResetMessage2;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.events.ContextSwitcherIdleModeEvent;
import com.sdk.common.processing.events.ContextSwitcherMessagesEvent;
import com.sdk.common.processing.events.EcrProcessorCommandEvent;
import com.sdk.common.processing.events.EcrProcessorEcrCommandEvent;
import com.sdk.common.processing.events.EcrProcessorEcrResultEvent;
import com.sdk.common.processing.events.InitRequestEvent;
import com.sdk.common.processing.exceptions.ProcessingInitException;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.processing.transactioncontext.EcrTransactionContext;
import com.sdk.common.ui.FormResult;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.NonNull;

import app.command.EcrCommand;
import app.command.EndTransactionCommand;
import app.command.OptionMenuCommand;
import app.command.OptionSelectCommand;
import app.command.OptionsCommand;
import app.command.ShowFormCommand;

import app.command2.BaseCommand;

import app.command4.BaseCommandDetails;
import app.command4.EndTrxCommandDetails;
import app.command4.EcrResultCommandDetails;
import app.command4.IdleCommandDetails;
import app.command4.LocalFlowEcrResultAltCommandDetails;
import app.command4.LocalFlowEcrResultCommandDetails;

import app.error.ErrorCode;
import app.log.Logger;
import app.receipt2.TransactionType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The type EcrProcessor.
 * Processor for messages received from the outside.
 */
public class EcrProcessor extends ProcessingBase {

    private static final String TAG = "com.sdk.common.processing.EcrProcessor";
    /**
     * Holds one thread, so watchdog tasks from repeated ECR commands run one after another rather
     * than in parallel.
     */
    private ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
    /**
     * Loop flag of the watchdog: set when waitForEcrResponse starts and cleared when an ECR
     * request is processed or an idle exchange ends, which stops the polling at its next
     * five-second check.
     */
    private AtomicBoolean waiting = new AtomicBoolean(false);
    private final EcrTransactionContext ecrTransactionContext;
    /**
     * Static and swapped for a new instance by waitForEcrIdle, so executeEcrCommand counts down
     * whichever latch is current; with a count of one, a single countDown releases the waiter.
     */
    static private CountDownLatch responseLatch = new CountDownLatch(1);
    /**
     * Filled lazily by getInstance; the public constructor does not set it.
     */
    private static EcrProcessor instance = null;

    public EcrProcessor(
        CommandExecutorTransactionContext transactionContext,
        EcrTransactionContext ecrTransactionContext,
        TransactionProcessor contextSwitcher
    ) {
        super(transactionContext, contextSwitcher);
        this.ecrTransactionContext = ecrTransactionContext;

        // The check avoids a second register of the same subscriber, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Answers a CARD_DATA ECR operation with a ResetMessage2 carrying the current command's id,
     * ERROR_OK and the terminal serial number.
     */
    private void sendCommandOkResponse(ShowFormCommand command) {
        // The cast requires the details to be IdleCommandDetails; any other detail type fails with
        // ClassCastException before anything is posted.
        BaseCommandDetails baseCommandDetails = (IdleCommandDetails) command.getDetails();
        TerminalMessage response = new ResetMessage2();
        response.setCommandId(baseCommandDetails.getCommandId());
        response.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());
        response.setTerminalSN(terminal.getSN());
        EventBus.getDefault().post(new ContextSwitcherMessagesEvent(response));
    }

    private TerminalMessage processCommand(BaseCommand baseCommand) throws ProcessingInitException {
        TerminalMessage res;
        // A null command is reported as ERROR_PROCESSING, which executeAndPost turns into an init
        // request.
        if (baseCommand == null) {
            throw new ProcessingInitException(ErrorCode.CommonError.ERROR_PROCESSING);
        }

        // An ECR request closes the current exchange: it needs a command in the transaction
        // context, reports the card reader result, clears the stored ECR command and the context
        // command, and stops the watchdog before the request itself runs.
        if (CommandChecks.isEcrRequest(baseCommand)) {
            if (transactionContext.getCommand() == null) {
                throw new ProcessingInitException(ErrorCode.CommonError.ERROR_EXECUTE_WRONG_END_TRX);
            }
            notifyCardReaderResult(baseCommand);
            // Posting a null ECR command makes executeEcrCommand clear the stored command without
            // starting a new watchdog, since its other steps run only for non-null commands.
            EventBus.getDefault().post(new EcrProcessorEcrCommandEvent(null));
            notifyContextSwitch(null);
            waiting.set(false);
        }

        res = baseCommand.execute(StateRouter.getInstance(), transactionContext);

        if (res != null) {
            logger.debug(TAG, res.getClass().getSimpleName());
        }
        return res;
    }


    private void submitCommandTask() {
        // The lambda runs on the executor's single thread, so the caller returns at once while the
        // five-minute wait goes on.
        executor.execute(() -> waitForEcrResponse());
    }

    /**
     * Handles a command event.
     * @param event the event
     */
    @Subscribe
    public void executeCommand(EcrProcessorCommandEvent event) {
        // ECR responses are not executed: the command becomes the context's current command and
        // processIdle builds the reply; the cast fails for an ECR response that is not a
        // ShowFormCommand.
        if (CommandChecks.isEcrResponse(event.getCommand())) {
            StateRouter.getInstance().getCashboxLogic().startService();
            notifyContextSwitch((ShowFormCommand) event.getCommand());
            processIdle();
        } else {
            executeAndPost(event.getCommand());
        }
    }

    /**
     * Handles an incoming ECR command.
     * @param event the event
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void executeEcrCommand(EcrProcessorEcrCommandEvent event) {
        // Stored before the latch is released below, so a thread woken in waitForEcrIdle finds the
        // command; a null value just clears the field.
        ecrTransactionContext.setEcrCommand(event.getEcrCommand());
        if (event.getEcrCommand() != null) {
            StateRouter.getInstance().getPaymentLogic().getWakeLockerMediator().acquireWakeLock();
            contextSwitcher.setWantEcr(true);
            submitCommandTask();
            // In NO_INTENT mode the idle path does not wait on the latch, so the app side is
            // released by setting an ERROR_OK form result; otherwise the latch is counted down
            // only while a command is waiting for an ECR.
            if (contextSwitcher.getProcessingMode() == ContextSwitcherIdleModeEvent.IdleMode.NO_INTENT) {
            StateRouter.getInstance().getPaymentLogic().getTerminalFragmentLogic().setFormResult(new FormResult("", "", ErrorCode.CommonError.ERROR_OK.code()));
            }else {
                if (transactionContext.getCommand()!=null) {
                    responseLatch.countDown();
                }
            }
        }
    }

    @Subscribe
    public void setEcrResult(EcrProcessorEcrResultEvent event) {
        ecrTransactionContext.setEcrResult(event.getEcrResult());
    }

    /**
     * Each instanceof check is made on its own, so a command matching several types posts one
     * result per match; every branch clears the global receipt after posting, and the first two
     * attach it to the result first.
     */
    private void notifyCardReaderResult(BaseCommand baseCommand) {
        if (baseCommand instanceof EndTransactionCommand) {
            EndTrxCommandDetails res = (EndTrxCommandDetails) baseCommand.getDetails();
            StateRouter.getInstance().getPaymentLogic().getCardReaderMediator().handleCardReaderError("");
            EcrResult ecrResult = new EcrResult(res);
            // Success only when the error code is exactly "0"; "0".equals keeps a null code from
            // throwing and counts it as failure.
            ecrResult.setSuccess("0".equals(res.getErrCode()));
            ecrResult.setAriaErrCode(res.getErrCode());
            ecrResult.setAriaErrMessage("Error message:" + res.getErrMessage() + ". ErrorCode:" + res.getErrCode());
            ecrResult.setReceipt(StateRouter.getInstance().getGlobalManager().getReceipt());
            EventBus.getDefault().post(new EcrProcessorEcrResultEvent(ecrResult));
            StateRouter.getInstance().getGlobalManager().clearReceipt();
        }
        if (baseCommand instanceof OptionSelectCommand) {
            EcrResultCommandDetails res = (EcrResultCommandDetails) baseCommand.getDetails();
            StateRouter.getInstance().getPaymentLogic().getCardReaderMediator().handleCardReaderError("");
            EcrResult ecrResult = new EcrResult(res);
            ecrResult.setSuccess("0".equals(res.getErrCode()));
            ecrResult.setAriaErrCode(res.getErrCode());
            ecrResult.setReceipt(StateRouter.getInstance().getGlobalManager().getReceipt());
            EventBus.getDefault().post(new EcrProcessorEcrResultEvent(ecrResult));
            StateRouter.getInstance().getGlobalManager().clearReceipt();
        }
        if (baseCommand instanceof OptionsCommand) {
            LocalFlowEcrResultCommandDetails res = (LocalFlowEcrResultCommandDetails) baseCommand.getDetails();
            StateRouter.getInstance().getPaymentLogic().getCardReaderMediator().handleCardReaderError("");
            // The local-flow variants build the result only from the details, without setting
            // success, error code or receipt here.
            EcrResult ecrResult = new EcrResult(res);
            EventBus.getDefault().post(new EcrProcessorEcrResultEvent(ecrResult));
            StateRouter.getInstance().getGlobalManager().clearReceipt();
        }
        if (baseCommand instanceof OptionMenuCommand) {
            LocalFlowEcrResultAltCommandDetails res = (LocalFlowEcrResultAltCommandDetails) baseCommand.getDetails();
            StateRouter.getInstance().getPaymentLogic().getCardReaderMediator().handleCardReaderError("");
            EcrResult ecrResult = new EcrResult(res);
            EventBus.getDefault().post(new EcrProcessorEcrResultEvent(ecrResult));
            StateRouter.getInstance().getGlobalManager().clearReceipt();
        }

    }

    /**
     * A ProcessingInitException raised while processing is logged and turned into an
     * InitRequestEvent, and no reply message is posted.
     */
    private void executeAndPost(BaseCommand baseCommand) {
        try {
            EventBus.getDefault().post(new ContextSwitcherMessagesEvent(processCommand(baseCommand)));
        } catch (ProcessingInitException e) {
            logger.error(TAG, "NEED GO INIT. While execute command: " + e, null);
            EventBus.getDefault().post(new InitRequestEvent());
        }
    }

    private void postTimeout() {
        // Reports a failed result with the ERROR_USER_TIMEOUT code, in the same message format
        // that notifyCardReaderResult uses for end-of-transaction errors.
        EcrResult ecrResult = new EcrResult();
        ecrResult.setSuccess(false);
        ecrResult.setAriaErrCode(ErrorCode.CommonError.ERROR_USER_TIMEOUT.code());
        ecrResult.setAriaErrMessage("Error message:Timeout. ErrorCode:" + ErrorCode.CommonError.ERROR_USER_TIMEOUT.code());
        EventBus.getDefault().post(new EcrProcessorEcrResultEvent(ecrResult));
    }

    private void waitForEcrResponse() {
        // The flag is set here, on the executor thread; the loop ends when processCommand or
        // processIdle clears it or when the time limit passes.
        waiting.set(true);
        long startTime = System.currentTimeMillis();
        while (waiting.get()) {
            // Checks every five seconds, so the loop stops up to five seconds after waiting is
            // cleared; the limit is five minutes plus the 20 ms margin in isTimedOut.
            if (!isTimedOut(startTime, TimeUnit.MINUTES.toMillis(5))) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            } else {
                // The timeout result is posted only if no command is current; with one in the
                // context the loop just ends.
                if (transactionContext.getCommand() == null) {
                    postTimeout();
                    EventBus.getDefault().post(new EcrProcessorEcrCommandEvent(null));
                }
                break;
            }
        }
    }

    private IdleMessage handleIdleNoIntent(IdleMessage message) {
        // The returned message comes from executing the stored command, not from the message
        // argument; the cast requires that execution to yield an IdleMessage.
        Logger.getInstance().verbose(TAG,"execute application idle timeout = " + transactionContext.getCommand().getDetails().getOpTimeout() + "`"+"s");
        return (IdleMessage) transactionContext.getCommand().execute(StateRouter.getInstance(), transactionContext);
    }

    private void fillMessageFromEcr(IdleMessage message,EcrCommand c) throws ProcessingInitException {
        // Only non-null ECR fields overwrite the message, and an empty receipt number is skipped
        // as well, so values already in the base response stay.
        if (c.getCurrency() != null) {
            message.setCurrency(String.valueOf(c.getCurrency()));
        }
        if (c.getAmount() != null) {
            message.setAmount(String.valueOf(c.getAmount()));
        }
        if (c.getReceiptNum() != null && !c.getReceiptNum().isEmpty()) {
            message.setReceiptNum(c.getReceiptNum());
        }
        if (c.getRrn() != null) {
            message.setRrn(c.getRrn());
        }
        if (c.getMerchantId() != null) {
            message.setMerchantId(c.getMerchantId());
        }
        if (c.getEcrParam() != null) {
            message.setEcrParam(String.valueOf(c.getEcrParam()));
        }
        if (c.getTrn() != null) {
            message.setTrn(String.valueOf(c.getTrn()));
        }
        if (c.getToken() != null) {
            message.setRefToken(String.valueOf(c.getToken()));
        }
        if (c.getMid() != null) {
            message.setMid(String.valueOf(c.getMid()));
        }
        if (c.getOrigTrn() != null) {
            message.setOrigTrn(String.valueOf(c.getOrigTrn()));
        }
        // The operation is always copied, and the message's fields are then also recorded as
        // set-variables through addSetVars.
        message.setOperation(String.valueOf(c.getOperation()));
        message.setCommandsOfLocalLogic(c.getCommandsOfLocalLogic());
        message.addSetVars(message.toSetVars());
        // the host gets the command once: a later IDLE is not filled from it again
        ecrTransactionContext.setEcrCommand(null);
        EventBus.getDefault().post(new ContextSwitcherMessagesEvent(message));
    }

    private void notifyContextSwitch(ShowFormCommand showCommand) {
        // Passing null clears the current command, which makes processIdle do nothing and lets the
        // watchdog post its timeout.
        transactionContext.setCommand(showCommand);
    }

    /**
     * Answers a READ_CARD_BANK ECR operation with a PingMessage acknowledgement; like
     * sendCommandOkResponse it needs IdleCommandDetails.
     */
    private void sendCommandAckResponse(ShowFormCommand command) {
        BaseCommandDetails baseCommandDetails = (IdleCommandDetails) command.getDetails();
        TerminalMessage terminalMessage = new PingMessage();
        terminalMessage.setCommandId(baseCommandDetails.getCommandId());
        terminalMessage.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());
        terminalMessage.setTerminalSN(terminal.getSN());
        EventBus.getDefault().post(new ContextSwitcherMessagesEvent(terminalMessage));
    }

    /**
     * Gets instance.
     *
     * @param transactionContext the transaction context
     * @return the single instance of EcrProcessor
     * @see CommandExecutorTransactionContext
     */
    public static EcrProcessor getInstance(CommandExecutorTransactionContext transactionContext, EcrTransactionContext ecrTransactionContext, TransactionProcessor contextSwitcher) {
        // The first call's arguments build the instance; later calls return it and ignore their
        // arguments.
        if (instance == null) {
            instance = new EcrProcessor(transactionContext, ecrTransactionContext, contextSwitcher);
        }
        return instance;
    }

    private void processIdle() {
        // Without a current command there is nothing to answer.
        if (transactionContext.getCommand() != null) {
            IdleMessage message = transactionContext.getCommand().createBaseResponse();
            // When no ECR command has arrived yet, the message is produced by the stored command
            // in NO_INTENT mode, or the thread blocks in waitForEcrIdle until one arrives or the
            // command's timeout passes.
            if (ecrTransactionContext.getEcrCommand() == null) {
                if (contextSwitcher.getProcessingMode() == ContextSwitcherIdleModeEvent.IdleMode.NO_INTENT) {
                    message = handleIdleNoIntent(message);
                } else {
                    message = waitForEcrIdle(message);
                }
            }
            // Send sdk terminal message idle timeout from here
            if (ErrorCode.CommonError.ERROR_USER_TIMEOUT.code().equals(message.getErrorCode())) {
                // A timed-out idle ends the exchange: the ECR command and current command are
                // cleared, the watchdog is stopped, and the timeout message goes to the context
                // switcher.
                EventBus.getDefault().post(new EcrProcessorEcrCommandEvent(null));
                notifyContextSwitch(null);
                waiting.set(false);
                EventBus.getDefault().post(new ContextSwitcherMessagesEvent(message));
            } else {
                // If ecr is not null mean we get ECR request after application idle timeout and trying to continue business logic from here
                if (ecrTransactionContext.getEcrCommand()!=null) {
                    // Here the current command and watchdog are left as they are; operation
                    // READ_CARD_BANK sends only a ping, CARD_DATA only a reset message, and any
                    // other operation posts the idle message filled from the ECR command.
                    message.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());
                    try {
                        if (ecrTransactionContext.getEcrCommand().getOperation() == TransactionType.READ_CARD_BANK.code) {
                            sendCommandAckResponse(transactionContext.getCommand());
                        } else if (ecrTransactionContext.getEcrCommand().getOperation() == TransactionType.CARD_DATA.code) {
                            sendCommandOkResponse(transactionContext.getCommand());
                        } else {
                            fillMessageFromEcr(message, ecrTransactionContext.getEcrCommand());
                        }
                    } catch (ProcessingInitException e) {
                        logger.error(TAG, e, null);
                    }
                }else {
                    // Without a pending ECR command the idle message is sent unchanged and the
                    // exchange is reset as in the timeout case.
                    EventBus.getDefault().post(new EcrProcessorEcrCommandEvent(null));
                    notifyContextSwitch(null);
                    waiting.set(false);
                    EventBus.getDefault().post(new ContextSwitcherMessagesEvent(message));
                }
            }
        }
    }

    private boolean isTimedOut(long beginTime, long timeout) {
        if (timeout < 0) {
            return false;
        }
        // Example: a timeout of 300000 ms from beginTime 0 returns true from time 300021 on; a
        // negative timeout never expires.
        return System.currentTimeMillis() - beginTime > timeout + 20;
    }

    private IdleMessage waitForEcrIdle(@NonNull IdleMessage idleMessage) {
        BaseCommand baseCommand = transactionContext.getCommand();
        // A fresh latch before waiting means an earlier countDown cannot release this wait; the
        // null check before each await covers an ECR command stored before the wait began.
        responseLatch = new CountDownLatch(1);
        try {
            long timeout = baseCommand.getTimeoutMillis();
            // A timeout of 0 waits without limit, looping until the ECR command is present.
            if (timeout == 0) {
                Logger.getInstance().verbose(TAG,"execute sdk idle timeout = 0");
                while (ecrTransactionContext.getEcrCommand() == null) {
                    responseLatch.await();
                }
            } else {
                Logger.getInstance().verbose(TAG,"execute sdk idle timeout = " + timeout + "`ms");
                if (ecrTransactionContext.getEcrCommand() == null) {
                    responseLatch.await(timeout, TimeUnit.MILLISECONDS);
                }
                // Only a missing ECR command after the timed wait marks the message as
                // ERROR_USER_TIMEOUT; a countDown with the command stored leaves the code
                // unchanged.
                if (ecrTransactionContext.getEcrCommand() == null){
                    idleMessage.setErrorCode(ErrorCode.CommonError.ERROR_USER_TIMEOUT.code());
                }
            }
        } catch (InterruptedException e) {
            // An interrupt is printed and the message is returned with its error code unchanged.
            e.printStackTrace();
        } finally {
            // The latch is replaced on every exit, so a countDown after this wait lands on a latch
            // no thread is blocked on.
            responseLatch = new CountDownLatch(1);
        }

        return idleMessage;
    }
}
