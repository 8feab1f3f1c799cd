/*
 * Shows a form on the terminal and returns the user's answer as an ExecFormMessage, passing work
 * between the calling thread and a single worker thread through static shared state.
 * performCommand records the command id and installs an optional DK key. Under STATE_LOCK it then
 * either starts a new form or re-arms the timeout for a non-refreshable command, and in both cases
 * it queues waitForFormResult on EXECUTOR. That poller writes the built message into result and
 * counts down resultLatch. The caller waits on the latch in awaitResult, then takeResult returns
 * the stored message or a refresh or timeout message. The command id and a hash of the options are
 * kept in SharedPreferences, so later calls can tell whether the form content changed.
 */
package app.command;

import android.content.Context;
import android.util.Log;

import app.command2.ActivityResumable;
import app.command2.BaseCommand;
import app.command2.TimeoutConstants;
import app.command2.Printable;
import app.command4.DisplayFormCommandDetails;
import app.error.ErrorCode;
import app.log.Logger;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.ExecFormMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.ui.FormResult;
import com.sdk.common.utils.MelodyPlayer;
import com.sdk.common.utils.ResultScreen;

import androidx.annotation.Nullable;

import util.Hex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

public class ExecFormCommand extends BaseCommand<DisplayFormCommandDetails> implements Printable, ActivityResumable {

    public static final String TAG = "com.sdk.common.messages.aria.commands.ExecFormCommand";
    /**
     * The SharedPreferences file holds the last command id and the options hash. Messages built
     * later read the id back from this file rather than from the details.
     */
    public static final String PREFS_NAME = "exec_form_cache";
    public static final String KEY_OPTIONS_HASH = "options_hash";
    public static final String KEY_CMD_ID = "cmd_id";

    /**
     * There is a single worker thread, so a poller submitted while an earlier one still runs is
     * queued until the earlier one returns.
     */
    public static final ThreadPoolExecutor EXECUTOR = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
    public static final ReentrantLock STATE_LOCK = new ReentrantLock(); // Protects activeCommand
    public static final ReentrantLock RESULT_LOCK = new ReentrantLock();// Protects async result

    /*
     * ExecForm flow:
     * 1. startForm()          -> shows the form
     * 2. waitForFormResult()  -> in a separate thread (run by EXECUTOR), polls until the form result is available
     *                            or the timeout is reached, then stores the result and signals resultLatch
     * 3. awaitResult()        -> blocks the main execution thread until resultLatch is signaled or the wait time elapses
     * 4. takeResult()         -> in the main execution thread, returns the stored result (or a pending message when
     *                            none is stored) and clears it
     * 5. markRefreshing()     -> makes this command the active one again and clears the stored result
     *
     * We have following situations to handle:
     * 1. Normal execution: user finishes form → result is returned.
     * 2. Refresh with different content: form is updated while user is interacting.
     * 3. Refresh with same content: form remains the same.
     * 4. Timeout: user does not interact with the form within the allowed time.
     *
     */


    // Represents the single valid command currently allowed to listen to form results
    public static final AtomicReference<BaseCommand<?>> activeCommand = new AtomicReference<>();

    /**
     * Holds the finished form message between the poller and takeResult. takeResult,
     * markRefreshing and onActivityResumed clear it.
     */
    public static final AtomicReference<TerminalMessage> result = new AtomicReference<>();

    /**
     * The poller reads this static field on every pass, so replacing it restarts the timeout for a
     * poller that is already running.
     */
    public static TimeoutChecker timeoutChecker = null;
    // Used to signal when a new result is available (e.g., user finished a form)
    public static CountDownLatch resultLatch = null;

    /**
     * Both constructors hand the source command to the BaseCommand copy constructor.
     */
    public ExecFormCommand(ExecFormCommand execFormCommand) {
        super(execFormCommand);
    }

    public ExecFormCommand(BaseCommand baseCommand) {
        super(baseCommand);
    }

    // The QR option has control id "100"; its data is the param with id "1"
    @Nullable
    public static String extractQrData(final Option[] options) {
        // Only the first option with control id "100" is examined. If several of its params have
        // id "1", the last one wins. The result is null when options is null, no such option
        // exists, or no such param exists.
        String qrData = null;
        Option qrOption = null;
        if (options != null) {
            for (Option option : options) {
                if (Objects.equals(option.getControlId(), "100")) {
                    qrOption = option;
                    break;
                }
            }
        }
        if (qrOption != null) {
            for (Option.Params param : qrOption.getParams()) {
                if (Objects.equals(param.getParamId(), "1")) {
                    qrData = param.getValue();
                }
            }
        }
        return qrData;
    }

    /**
     * Returns "0" when no id has been saved yet, so messages built before any saveCmdId carry that
     * id.
     */
    public final String getCmdId(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_CMD_ID, "0");
    }

    /**
     * Defaults to 0, which is also what hashOptions returns for a null list, so "nothing saved"
     * and "no options" compare equal.
     */
    public final int readOptionsHash(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                      .getInt(KEY_OPTIONS_HASH, 0);
    }

    /**
     * A null id is skipped, so the previously saved id stays in place and is used by later
     * messages. apply() updates the in-memory preferences at once and writes to disk in the
     * background.
     */
    public final void saveCmdId(Context context, String cmdId) {
        Logger.getInstance().verbose(TAG, "saveCmdId: " + cmdId);
        if (cmdId != null) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_CMD_ID, cmdId).apply();
        }
    }

    /**
     * List.hashCode depends on element order and on each Option's hashCode, so reordering the same
     * options yields a different value and triggers a redraw.
     */
    private int hashOptions(List<Option> options) {
        if (options != null) {
            return options.hashCode();
        } else {
            return 0;
        }
    }

    private void saveOptionsHash(Context context, List<Option> options) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(KEY_OPTIONS_HASH, hashOptions(options)).apply();
    }


    /**
     * Clearing both fields sends the next performCommand down the new-command path, which shows
     * the form again. A running poller sees activeCommand as null and exits.
     */
    @Override
    public void onActivityResumed() {
        activeCommand.set(null);
        result.set(null);
    }

    public final void startForm(StateRouter controller, CommandExecutorTransactionContext commandExecutorTransactionContext) {
        final Context context = RouterContext.getContext(controller);
        // Tells the context switcher whether this command expects refresh calls.
        controller.getPaymentLogic().getContextSwitcher().setRefreshCommand(isRefreshable());

        int formId = -1;

        // An unparsable form id is logged and the form is still shown, with id -1.
        try {
            formId = Integer.parseInt(details.getFormId());
        } catch (Exception e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
        }

        // form 104 starts from a cleared form result
        if (formId == 104) {
            controller.getPaymentLogic().getTerminalFragmentLogic().setFormResult(null);
        }

        // The options are copied into an array only for QR extraction. showFormAsync still
        // receives the original list.
        Option[] options = null;
        if (details.getOptions() != null) {
            options = new Option[details.getOptions().size()];
            details.getOptions().toArray(options);
        }

        // showQr is called even when there is no QR option, in which case qrData is null.
        String qrData = extractQrData(options);
        AbstractTerminal.getInstance().showQr(qrData, true);

        AbstractTerminal.getInstance().getCustomerScreen().displayFormMessage(formId);

        if (details.getMelody() != null) {
            MelodyPlayer.playMelody(details.getMelody(), context);
        }

        // Shows the form without waiting for it. The answer is later picked up by the poller
        // through getFormResult.
        StateRouter.getInstance().getPaymentLogic().getTerminalFragmentLogic().showFormAsync(formId, details.getOptions());
    }

    public final void refreshFormIfChanged(Context context) {
        // The form is redrawn only when the hash differs from the saved one. Example: after a
        // non-refreshable command saved 0, the next refreshable call whose options hash to any
        // non-zero value calls refreshForm. Unlike startForm, parseInt here throws on an
        // unparsable form id.
        if (isRefreshable()) {
            List<Option> currentOptions = details.getOptions();
            if (hashOptions(currentOptions) != readOptionsHash(context)) {
                saveOptionsHash(context, currentOptions);
                int formId = Integer.parseInt(details.getFormId());
                StateRouter.getInstance().getPaymentLogic().getTerminalFragmentLogic().refreshForm(formId, currentOptions);
            }
        } else {
            // A non-refreshable command stores the hash of null, which is 0.
            saveOptionsHash(context, null);
        }
    }

    /**
     * If the wait ends with no stored result, a refreshable command reports
     * ERROR_REFRESH_READ_CARD and any other command reports ERROR_USER_TIMEOUT.
     */
    public final TerminalMessage buildPendingMessage(Context context) {
        if (isRefreshable()) return buildRefreshMessage(context);
        return buildTimeoutMessage(context);
    }

    // Polls for the form result until it arrives, the command stops being active or the timeout elapses
    private void waitForFormResult(StateRouter controller) {
        while (true) {
            // The poller stops when the timeout elapses or when activeCommand has been cleared
            // elsewhere. In both cases it does not count down resultLatch, so the caller waits its
            // full window. isTimedOut already sleeps 50 ms, so each pass takes about 100 ms.
            if (timeoutChecker.isTimedOut() || (activeCommand.get() == null)) {
                STATE_LOCK.lock();
                try {
                    activeCommand.set(null);
                } finally {
                    STATE_LOCK.unlock();
                }
                return;
            }
            // An interrupt restores the flag and ends this executor task with a RuntimeException.
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Logger.getInstance().error(TAG, "Thread interrupted during processing");
                throw new RuntimeException("Processing interrupted", e);
            }
            // The locks are taken in the order RESULT_LOCK then STATE_LOCK. performCommand
            // releases STATE_LOCK before it takes RESULT_LOCK, so the two threads never hold them
            // in opposite orders.
            RESULT_LOCK.lock();
            try {
                STATE_LOCK.lock();
                try {
                    // activeCommand is re-checked under STATE_LOCK so that a command cleared since
                    // the loop test does not publish a result. Clearing it here makes the next
                    // performCommand find a stored result instead of starting a new form.
                    if (controller.getPaymentLogic().getTerminalFragmentLogic().getFormResult() != null && (activeCommand.get() != null)) {
                        activeCommand.set(null);
                        result.set(buildFormResultMessage(controller.getPaymentLogic().getTerminalFragmentLogic().getFormResult(null), controller.getGlobalManager().getStore().getContext()));
                    }
                } finally {
                    STATE_LOCK.unlock();
                }
                // The latch is counted down while RESULT_LOCK is still held, so takeResult cannot
                // run between the store and the signal.
                if (result.get() != null) {
                    resultLatch.countDown();
                    return;
                }
            } finally {
                RESULT_LOCK.unlock();
            }
        }
    }

    public final void runResultLoop(StateRouter controller) {
        waitForFormResult(controller);
    }

    public final TerminalMessage takeResult(Context context) {
        RESULT_LOCK.lock();
        try {
            // The read and the clear happen under one lock, so a result is handed out once. If
            // nothing is stored, a pending message is built instead.
            TerminalMessage res = result.get() == null ? buildPendingMessage(context) : result.get().copy();
            result.set(null);
            return res;
        } finally {
            RESULT_LOCK.unlock();
        }
    }

    public final void awaitResult() {
        // opTimeout is in seconds and refresh is in milliseconds.
        int timeoutSeconds = Integer.parseInt(getDetails().getOpTimeout());
        int uiWaitMs = timeoutSeconds * 1000;
        // For a refreshable command, the refresh interval replaces the full timeout as the wait
        // window.
        if (isRefreshable()) {
            uiWaitMs = Integer.parseInt(getDetails().getRefresh());
        }
        try {
            // The extra 100 ms lets the wait outlast the poller's own timeout. Example: opTimeout
            // "30" gives 30000, which becomes 30100 ms. A refresh of "5000" waits 5000 ms, unless
            // it equals the computed timeout exactly, in which case it also gets the extra 100 ms.
            if (uiWaitMs == timeoutSeconds * 1000) {
                uiWaitMs = uiWaitMs + 100;
            }
            // The boolean returned by await is ignored. The caller goes to takeResult whether the
            // latch fired or the time ran out.
            resultLatch.await(uiWaitMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            Logger.getInstance().error(TAG, "Thread interrupted during waitResult");
        }
    }


    /**
     * A command counts as refreshable when it has any refresh value, even one that parseInt would
     * reject.
     */
    public boolean isRefreshable() {
        return getDetails().getRefresh() != null;
    }

    /**
     * performCommand calls this under STATE_LOCK. It does not create a new latch or show the form
     * again. It only restarts the timing from now and makes this command the one the poller
     * listens for.
     */
    public final void markRefreshing() {
        activeCommand.set(this);
        result.set(null);
        timeoutChecker = new TimeoutChecker();
    }

    /**
     * The start time is taken when the checker is created, and opTimeout is converted from seconds
     * to milliseconds. A value above about 2147483 seconds overflows int.
     */
    public class TimeoutChecker {

        public final long startMillis = System.currentTimeMillis();
        public final int timeoutMs;

        TimeoutChecker() {
            this.timeoutMs = Integer.parseInt(ExecFormCommand.this.getDetails().getOpTimeout()) * 1000;
        }

        public boolean isTimedOut() {
            try {
                // Each call sleeps 50 ms, which paces the poller's loop. An interrupt is treated
                // as a timeout.
                Thread.sleep(50); // Sleep for 50 milliseconds
            } catch (InterruptedException e) {
                e.printStackTrace();
                return true;
            }

            // A negative timeout counts as already expired. Example: opTimeout "0" gives 0 ms,
            // which expires on the first call because at least 50 ms have passed.
            if (timeoutMs < 0) {
                return true;
            }
            return System.currentTimeMillis() - startMillis > timeoutMs;
        }
    }

    @Override
    public TerminalMessage performCommand(StateRouter controller, CommandExecutorTransactionContext commandExecutorTransactionContext) {
        Context context = RouterContext.getContext(controller);
        // The id is saved first, so every message built later through getCmdId carries this
        // command's id.
        saveCmdId(context, details.getCommandId());

        // A DK failure returns before any shared state is touched, so an active form and its
        // poller are left as they were.
        TerminalMessage terminalMessage = saveDkKey();
        if (terminalMessage != null) {
            Logger.getInstance().error(TAG, "Error on setting DK: " + terminalMessage);
            return terminalMessage;
        }

        boolean isAsync = false;
        STATE_LOCK.lock();
        try {
            // A new form is shown only when no command is active and no result is waiting. This
            // path alone creates a fresh latch.
            if ((activeCommand.get() == null) && (result.get() == null)) {
                Logger.getInstance().debug(TAG, "New command detected");
                activeCommand.set(this);
                timeoutChecker = new TimeoutChecker();
                resultLatch = new CountDownLatch(1);
                startForm(controller, commandExecutorTransactionContext);
                isAsync = true;
            } else if (!isRefreshable() && (result.get() == null)) {
                Logger.getInstance().warn(TAG, "Not refreshable command detected");
                markRefreshing();
                isAsync = true;
            }
        } finally {
            STATE_LOCK.unlock();
        }
        // The poller is queued after STATE_LOCK has been released.
        if (isAsync) {
            EXECUTOR.execute(() -> waitForFormResult(controller));
        }
        RESULT_LOCK.lock();
        try {
            // A result that is already stored is returned at once. takeResult takes RESULT_LOCK
            // again, which a ReentrantLock allows from the same thread.
            if (result.get() != null) {
                return takeResult(context);
            }
        } finally {
            RESULT_LOCK.unlock();
        }
        // A call that started nothing may still need the shown form redrawn with new options. A
        // call that just started or re-armed the form only records the hash for later comparison.
        if (!isAsync) {
            refreshFormIfChanged(context);
        } else {
            if (hashOptions(details.getOptions()) != readOptionsHash(context)) {
                saveOptionsHash(context, details.getOptions());
            }
        }
        // This blocks for up to the wait window from awaitResult, then returns whatever takeResult
        // finds.
        awaitResult();
        return takeResult(context);
    }


    /**
     * Returns null when there is no DK or the key was saved, and an ExecFormMessage with the
     * device's error code when saving fails. This message uses the details' command id, not the
     * saved one.
     */
    public final TerminalMessage saveDkKey() {
        ExecFormMessage execFormMessage = new ExecFormMessage();
        execFormMessage.setCommandId(details.getCommandId());
        execFormMessage.setPaperState(AbstractTerminal.getInstance().getPrinter().isPaperMissing() ? "0" : "1");
        execFormMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());
        if (details.getDk() != null) {
            try {
                AbstractTerminal.getInstance().getCryptoDevice().getKeyManager().saveKey(new KeyParams(KeyType.DK, Hex.fromHex(details.getDk())));
            } catch (CryptoDeviceException e) {
                Logger.getInstance().error(TAG, Log.getStackTraceString(e));
                // The error is shown on the ResultScreen with a value of 5000 before the error
                // message is returned.
                new ResultScreen(e, 5000).show();
                execFormMessage.setErrorCode(e.getErrorCode().code());
                return execFormMessage;
            }
        }
        return null;
    }

    /**
     * Carries ERROR_EXECUTE_REFRESH_CMD with the saved command id and no paper state.
     */
    public TerminalMessage buildRefreshErrorMessage(Context context) {
        TerminalMessage errorMessage = new ExecFormMessage();
        errorMessage.setCommandId(getCmdId(context));
        errorMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());
        errorMessage.setErrorCode(ErrorCode.CommonError.ERROR_EXECUTE_REFRESH_CMD.code());
        return errorMessage;
    }

    /**
     * Unlike the form-result and refresh messages, this one sets no paper state.
     */
    public TerminalMessage buildTimeoutMessage(Context context) {
        TerminalMessage errorMessage = new ExecFormMessage();
        errorMessage.setCommandId(getCmdId(context));
        errorMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());
        errorMessage.setErrorCode(ErrorCode.CommonError.ERROR_USER_TIMEOUT.code());
        return errorMessage;
    }

    /**
     * A null formResult reports ERROR_USER_CANCELLED. An expired one reports ERROR_USER_TIMEOUT
     * and carries no results list.
     */
    public final TerminalMessage buildFormResultMessage(FormResult formResult, Context context) {
        final ExecFormMessage execFormMessage = new ExecFormMessage();

        execFormMessage.setCommandId(getCmdId(context));
        execFormMessage.setPaperState(AbstractTerminal.getInstance().getPrinter().isPaperMissing() ? "0" : "1");
        execFormMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());
        if (formResult != null) {
            if (formResult.isExpiredTimeout()) {
                execFormMessage.setErrorCode(ErrorCode.CommonError.ERROR_USER_TIMEOUT.code());
            } else {
                // Otherwise the form's own error code is used, and the list holds at most one
                // entry.
                execFormMessage.setErrorCode(formResult.getErrorCode());
                ExecFormMessage.ExecFormResult execFormResults = new ExecFormMessage.ExecFormResult();
                List<ExecFormMessage.ExecFormResult> results = new ArrayList<>();

                // An entry is added only when the control id is non-empty and the value is
                // non-null. Otherwise the message carries an empty list. Paper state is "0" when
                // paper is missing and "1" when it is present.
                if (formResult.getIdControl() != null && formResult.getValue() != null) {
                    if (!formResult.getIdControl().isEmpty()) {
                        execFormResults.setResultId(formResult.getIdControl());
                        execFormResults.setResultValue(formResult.getValue());
                        execFormResults.setResultSecure(formResult.isSecure() ? "1" : "0");
                        results.add(execFormResults);
                    }
                }
                execFormMessage.setResults(results);
            }
        } else {
            execFormMessage.setErrorCode(ErrorCode.CommonError.ERROR_USER_CANCELLED.code());
        }
        return execFormMessage;
    }


    /**
     * Returned when a refreshable command's wait window ends with no stored result.
     */
    public final TerminalMessage buildRefreshMessage(Context context) {
        Logger.getInstance().verbose(TAG, "getRefreshMessage");
        final ExecFormMessage execFormMessage = new ExecFormMessage();

        execFormMessage.setCommandId(getCmdId(context));
        execFormMessage.setPaperState(AbstractTerminal.getInstance().getPrinter().isPaperMissing() ? "0" : "1");
        execFormMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());
        execFormMessage.setErrorCode(ErrorCode.CommonError.ERROR_REFRESH_READ_CARD.code());
        return execFormMessage;
    }

    /**
     * The cast selects the BaseCommand constructor.
     */
    @Override
    public BaseCommand copy() {
        return new ExecFormCommand((BaseCommand) this);
    }

    /**
     * This default does not feed awaitResult, which takes its wait times from opTimeout and
     * refresh in the details.
     */
    @Override
    public long getDefaultTimeout() {
        return TimeoutConstants.TIMEOUT_30000_MS;
    }
}
