/*
 * Runs a card read through a native reader call on one background thread and lets repeated
 * commands collect its outcome. performCommand starts a read only when no read is pending and no
 * result is waiting. It then waits on the shared latch for the operation timeout, or for the
 * refresh interval when a refresh value is set, and takes the result or builds a timeout or
 * refresh error. The static lock, pendingCommand, readResult and latch are shared by all
 * instances, so a later command can pick up the result of a read an earlier one started.
 * resetReadState and onActivityResumed clear that state so an in-flight read's result is dropped.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;

import app.cashbox2.AppSettings;
import app.codec4.HexUtil;
import app.command2.ActivityResumable;
import app.command2.BaseCommand;
import app.command2.TimeoutConstants;
import app.command2.Printable;
import app.command4.ReadCardCommandDetails;
import app.error.ErrorCode;
import app.error.ModuleCode;
import app.command.RouterContext;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.Translator;
import com.sdk.common.entities.Option;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.ReadCardMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.utils.ResultScreen;

import ui.TerminalLayoutFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class ReadCardCommand extends BaseCommand<ReadCardCommandDetails> implements Printable, ActivityResumable {

    /**
     * A single worker thread, so background reads run one at a time and any extra submission
     * queues behind the current one.
     */
    public static final ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
    /**
     * Guards the check-and-set of pendingCommand, readResult and latch so starting, finishing,
     * taking and resetting a read cannot interleave.
     */
    public static final Object lock = new Object();
    /**
     * The command whose background read is running; a finished read keeps its result only while
     * this still points to that command.
     */
    public static final AtomicReference<BaseCommand<?>> pendingCommand = new AtomicReference<>();
    /**
     * The finished read waiting to be taken; while it is non-null, performCommand starts no new
     * read.
     */
    public static final AtomicReference<TerminalMessage> readResult = new AtomicReference<>();
    /**
     * Latch of the most recently started read; every waiting command awaits this one, including
     * commands that did not start it.
     */
    public static CountDownLatch latch = null;
    /**
     * The latch created when this command started its own background read.
     */
    private transient CountDownLatch readLatch;

    /**
     * Form id passed to RefreshDisplayData by resetReadState.
     */
    public static final long INVALID_ID = -2L;
    /**
     * SharedPreferences file and key holding the hash of the last displayed options, compared by
     * refreshIfOptionsChanged.
     */
    public static final String OPTIONS_CACHE_PREF = "options_cache";
    public static final String OPTIONS_HASH_KEY = "options_hash";

    /**
     * Details flags such as icc or ctls count as enabled only when they equal this exact string;
     * null or any other value is off.
     */
    public static final String ENABLED_VALUE="1";



    /**
     * Clears the shared read state from outside an instance; a throwaway instance is built because
     * RefreshDisplayData is an instance native method.
     */
    public static void reset(StateRouter stateRouter) {
        new ReadCardCommand(0).resetReadState(stateRouter);
    }

    /**
     * Parses the form id as an int, returning -1 when it is null or not a number, so "abc" gives
     * -1.
     */
    private int readInt() {
        try {
            return Integer.parseInt(this.details.getFormId());
        } catch (Exception ignored) {
            return -1;
        }
    }

    /**
     * Returns 0 when no hash has been stored yet, which equals hashOptions of a null list.
     */
    public final int getStoredOptionsHash(Context context) {
        return context.getSharedPreferences(OPTIONS_CACHE_PREF, Context.MODE_PRIVATE)
                .getInt(OPTIONS_HASH_KEY, 0);
    }

    /**
     * Does the actual read on the executor thread: acquires a wake lock, flags whether the command
     * refreshes, shows any QR, then calls the native ReadCard with the ONLINE flow.
     */
    public final TerminalMessage buildReadCardResult(StateRouter stateRouter) {
        Context context = RouterContext.getContext(stateRouter);
        stateRouter.getPaymentLogic().getWakeLockerMediator().acquireWakeLock();
        stateRouter.getPaymentLogic().getContextSwitcher().setRefreshCommand(hasRefresh());

        long timeout = getTimeoutMillis();
        String terminalSn = AbstractTerminal.getInstance().getSN();
        long form = readInt();
        final String trxType = this.details.getEmvTrxType();
        String amount = this.details.getAmount();
        String amountOther = this.details.getAmountOther();
        String currency = this.details.getCurrency();
        String dk = this.details.getDk();
        boolean icc = ENABLED_VALUE.equals(this.details.getIcc());
        boolean magStripe = ENABLED_VALUE.equals(this.details.getMagstripe());
        boolean ctls = ENABLED_VALUE.equals(this.details.getCtls());
        boolean manualEntry = ENABLED_VALUE.equals(this.details.getManualEntry());

        Option[] options = null;
        if(this.details.getOptions() != null) {
            options = new Option[this.details.getOptions().size()];
            this.details.getOptions().toArray(options);
        }
        showQrFromOptions(options);
        ReadCardMessage message = new ReadCardMessage();
        // With tap-to-phone on and contactless reading disabled, no read is attempted; a notice is
        // shown and an NFC_DISABLE error message is returned.
        if (AppSettings.tap2Phone && !AbstractTerminal.getInstance().getCardReader().isEnableContactlessReader(context)) {
            showNfcDisabledMessage(stateRouter);

            message.setCommandId(this.details.getCommandId());
            message.setTerminalSN(AbstractTerminal.getInstance().getSN());
            message.setErrorCode(ReadCardError.NFC_DISABLE.code());
            return message;
        }

        // A hex dk is stored as the DK key before reading; on a crypto failure the returned
        // message carries only the error code, with no command id or serial number.
        if(dk != null) {
            try {
                KeyParams keyParams = new KeyParams(KeyType.DK, HexUtil.hexToBytes(dk));
                AbstractTerminal.getInstance().getCryptoDevice().getKeyManager().saveKey(keyParams);
            } catch (CryptoDeviceException e) {
                message.setErrorCode(e.getErrorCode().code());
                new ResultScreen(e, 5000).show();
                return message;
            }
        }
        message = ReadCard(
                context,
                form,
                timeout,
                trxType,
                amount,
                amountOther,
                currency,
                icc,
                magStripe,
                ctls,
                manualEntry,
                dk,
                ReadCardFlow.ONLINE.getValue(),
                this.details.isIgnorMagstripeError(),
                options);
        // Command id and serial are set after the native call because ReadCard returns a new
        // message.
        message.setCommandId(this.details.getCommandId());
        message.setTerminalSN(terminalSn);
        message.addSetVars(message.getReadCardMessageSetVars());
        if(message.hasError()) {
            stateRouter.getPaymentLogic().getCardReaderMediator().handleCardReaderError(message.getErrorCode());
        }
        stateRouter.getPaymentLogic().getTerminalFragmentLogic().setFormResult(null);
        return message;
    }

    /**
     * Stores hashOptions of the list, so a later refreshIfOptionsChanged with equal options skips
     * the redraw.
     */
    public final void storeOptionsHash(Context context, List<Option> options) {
        context.getSharedPreferences(OPTIONS_CACHE_PREF, Context.MODE_PRIVATE)
                .edit()
                .putInt(OPTIONS_HASH_KEY, hashOptions(options))
                .apply();
    }

    public native ReadCardMessage ReadCard(Context context,
                                           long form, long timeOut, String trxType, String amount, String amountOth, String currency, boolean IC, boolean magStripe,
                                           boolean ctls, boolean isEditPan, String dk, long flow, boolean ignorMagstripeError, Option[] options);
    public native void RefreshDisplayData(Context context,
                                            long form, long timeOut, String amount, String currency, boolean isEditPan, Option[] options);

    /**
     * Takes the first option with control id "100" and the value of its param "1", the last such
     * param if several; showQr is called even with null when none is found.
     */
    public final void showQrFromOptions(Option[] options) {
        Option qrOption = null;
        if(options != null) {
            for (Option option : options) {
                if (Objects.equals(option.getControlId(), "100")) {
                    qrOption = option;
                    break;
                }
            }
        }

        String qrString = null;
        if(qrOption != null) {
            for (Option.Params params : qrOption.getParams()) {
                if(Objects.equals(params.getParamId(), "1")) {
                    qrString = params.getValue();
                }
            }
        }
        AbstractTerminal.getInstance().showQr(qrString, false);
    }

    /**
     * Executor body. It counts down the latch of its own read whether or not the result is kept.
     * The result is stored only if a timeout, reset or activity resume has not cleared or replaced
     * pendingCommand in the meantime.
     */
    public final void runReadCardInBackground(StateRouter stateRouter) {
        // The long native read runs outside the lock so takeReadResult and resets are not blocked
        // while it runs.
        TerminalMessage result = buildReadCardResult(stateRouter);
        synchronized (lock) {
            readLatch.countDown();
            if (pendingCommand.get() == this) {
                pendingCommand.set(null);
                readResult.set(result);
                stateRouter.getPaymentLogic().getTerminalFragmentLogic().setFormResult(null);
            }
        }
    }

    /**
     * Redraws the running read's screen only when the options' hash differs from the stored one; a
     * null list hashes to 0 and matches the default, while an empty list hashes to 1 under
     * List.hashCode and triggers one redraw.
     */
    public void refreshIfOptionsChanged(StateRouter stateRouter) {
        Context context = RouterContext.getContext(stateRouter);
        List<Option> optionList = null;
        if(this.details.getOptions() != null) {
            optionList = this.details.getOptions();
        }

        if (hashOptions(optionList) != getStoredOptionsHash(context)) {
            storeOptionsHash(context, optionList);
            showQrFromOptions(optionList != null ? optionList.toArray(new Option[optionList.size()]) : null);
            RefreshDisplayData(
                    context,
                    readInt(),
                    getTimeoutMillis(),
                    this.details.getAmount(),
                    this.details.getCurrency(),
                    ENABLED_VALUE.equals(this.details.getManualEntry()),
                    optionList != null ? optionList.toArray(new Option[optionList.size()]) : null);
        }
    }

    /**
     * Builds a message layout carrying the translated MSG_INACTIVE_NFC text and hands it to the
     * store's detachFragment.
     */
    public final void showNfcDisabledMessage(StateRouter stateRouter) {
        TerminalLayoutFragment fragment = TerminalLayoutFragment.newInstance("cert_expire", new ArrayList<Option>() {{
            add(new Option() {{
                setControlId("cert_expire_msg");
                setParams(new ArrayList<Params>() {{
                    add(new Params() {{
                        setParamId("CERT_EXPIRE");
                        setValue(Translator.getInstance().get("MSG_INACTIVE_NFC"));
                    }});
                }});
            }});
        }});
        stateRouter.getGlobalManager().getStore().detachFragment(fragment, false);
    }

    /**
     * Uses List.hashCode, so the result depends on each Option's hashCode and on their order; null
     * gives 0.
     */
    public final int hashOptions(List<Option> options) {
        return options != null ? options.hashCode() : 0;
    }

    /**
     * Clears pending and waiting results under the lock, so a read still running later finds
     * pendingCommand changed and discards its result, then resets the native display with
     * INVALID_ID and empty values.
     */
    public void resetReadState(StateRouter stateRouter) {
        synchronized (lock) {
            pendingCommand.set(null);
            readResult.set(null);
            RefreshDisplayData(stateRouter.getGlobalManager().getStore().getContext(), INVALID_ID, 0, "", "", false, null);
            stateRouter.getPaymentLogic().getContextSwitcher().setRefreshCommand(false);
        }
    }

    /**
     * Returned when a refresh wait ends with no result; pendingCommand is left as it is so the
     * read keeps going and a later command can take its result.
     */
    public final TerminalMessage buildRefreshErrorResult() {
        TerminalMessage err = new ReadCardMessage();
        err.setCommandId(getDetails().getCommandId());
        err.setTerminalSN(AbstractTerminal.getInstance().getSN());
        err.setErrorCode(ErrorCode.CommonError.ERROR_REFRESH_READ_CARD.code());
        return err;
    }

    /**
     * Always clears readResult. Without a result, a refresh command gets a refresh error and
     * leaves the read running, while other commands clear pendingCommand and get a user timeout,
     * so a result arriving later is dropped. A stored result is relabelled with this command's id
     * because another command may have started the read.
     */
    public final TerminalMessage takeReadResult() {
        synchronized (lock) {
            TerminalMessage result;
            if (readResult.get() == null) {
                if (hasRefresh()) {
                    result = buildRefreshErrorResult();
                } else {
                    pendingCommand.set(null);
                    result = buildTimeoutResult();
                }
            } else {
                result = readResult.get();
                result.setCommandId(getDetails().getCommandId());
            }
            readResult.set(null);
            return result;
        }
    }

    public TerminalMessage buildTimeoutResult() {
        TerminalMessage res = new ReadCardMessage();
        res.setCommandId(getDetails().getCommandId());
        res.setTerminalSN(AbstractTerminal.getInstance().getSN());
        res.setErrorCode(ErrorCode.CommonError.ERROR_USER_TIMEOUT.code());
        return res;
    }

    /**
     * A command is a refresh poll when its details carry any refresh value.
     */
    public boolean hasRefresh() {
        return this.getDetails().getRefresh() != null;
    }

    /**
     * Waits on the shared latch, not readLatch, so commands that only poll also wake when the read
     * ends. An opTimeout of "30" waits 30 seconds; with refresh "500" it waits 500 milliseconds
     * instead. An interrupt ends the wait early and is only printed.
     */
    public final void awaitLatch() {
        TimeUnit timeoutUnit = TimeUnit.SECONDS;
        int timeoutValue = Integer.parseInt(this.getDetails().getOpTimeout());
        if (hasRefresh()) {
            timeoutUnit = TimeUnit.MILLISECONDS;
            timeoutValue = Integer.parseInt(this.getDetails().getRefresh());
        }
        try {
            latch.await(timeoutValue, timeoutUnit);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops any pending or waiting read without taking the lock, so the next performCommand starts
     * a new read and the old one's result is discarded.
     */
    @Override
    public void onActivityResumed() {
        pendingCommand.set(null);
        readResult.set(null);
    }

    public ReadCardCommand(ReadCardCommand aCommand) {
        super(aCommand);
    }

    public ReadCardCommand() {
    }

    /**
     * The int only selects a constructor that copies no other command; reset and
     * ReadCardFlowCommand use it.
     */
    public ReadCardCommand(int i) {
    }

    public ReadCardCommand(BaseCommand aCommand) {
        super(aCommand);
    }

    @Override
    public TerminalMessage performCommand(StateRouter stateRouter, CommandExecutorTransactionContext commandExecutorTransactionContext) {
        stateRouter.getGlobalManager().getIdleManager().setIdle(false);
        // Start the card read in the background unless one is pending or its result is waiting
        synchronized (lock) {
            if (pendingCommand.get() == null && readResult.get() == null) {
                // A new latch per read; readLatch keeps this read's own latch because, once a
                // timeout or reset clears pendingCommand, a later read can replace the static
                // field before this one finishes.
                latch = new CountDownLatch(1);
                readLatch = latch;
                pendingCommand.set(this);
                executor.execute(() -> runReadCardInBackground(stateRouter));
            }
        }

        // If a result is already waiting, for example from a read a previous poll started, it is
        // returned at once without redrawing or waiting.
        synchronized (lock) {
            if (readResult.get() != null) {
                return takeReadResult();
            }
        }

        // Updates the running read's screen when options changed, then blocks until the read ends
        // or the wait times out.
        refreshIfOptionsChanged(stateRouter);
        awaitLatch();
        return takeReadResult();
    }

    @Override
    public BaseCommand copy() {
        return new ReadCardCommand(this);
    }

    @Override
    public long getDefaultTimeout() {
        return TimeoutConstants.TIMEOUT_45000_MS;
    }

    /**
     * Flow value passed to the native ReadCard: ReadCardCommand always passes ONLINE (0), while
     * ReadCardFlowCommand passes 1 or 2 depending on the context.
     */
    public enum ReadCardFlow {
        ONLINE(0),
        FLOW_OFFLINE(1),
        FLOW_ONLINE(2);

        public final long value;

        ReadCardFlow(long newValue) {
            value = newValue;
        }
        public long getValue() {
            return value;
        }

        public static ReadCardFlow[] getAll() {
            return new ReadCardFlow[]{ONLINE, FLOW_OFFLINE, FLOW_ONLINE};
        }
    }

    /**
     * Read-card errors whose code string is the module code times 1000 plus the value; with a
     * module code of 12, NFC_DISABLE would give "12020".
     */
    public enum ReadCardError implements ErrorCode {
        CAMERA_IN_USE(10),
        NFC_DISABLE(20);

        public int errorCode;

        ReadCardError(int code) {
            errorCode = code;
        }

        @Override
        public int getValue() { return errorCode; }

        @Override
        public String code() {
            return String.valueOf(getModuleCode().code * 1000 + getValue());
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_COMMAND_READ_CARD;
        }

        public static ReadCardError[] getAll() {
            return new ReadCardError[]{CAMERA_IN_USE, NFC_DISABLE};
        }
    }

    static {
        // Loads the native4 library when the class initializes, before its native methods can be
        // called.
        System.loadLibrary("native4");
    }
}
