/*
 * Reads a swiped magnetic card and reports the outcome as SetVars on a DisplayMessage.
 * performCommand resets the idle timer, takes a wake lock, enables the reader and shows a form. It
 * then polls every 100 ms until either a swipe or a cancel or timeout form result arrives. The
 * tracks go through buildTrackParams and failures through buildErrorParams, and a finally block
 * disables the reader and clears the stored form result on every path.
 */
package app.command;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.common.terminalfragmentlogic.TerminalFragmentLogic;
import com.sdk.common.messages.terminal.DisplayMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.ui.FormResult;
import com.sdk.common.utils.BundleUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.command2.BaseCommand;
import app.command2.Printable;
import app.command4.PlainCommandDetails;
import app.error.ErrorCode;
import app.receipt2.CommandAction.SetVar;

/**
 * Waits for a magnetic swipe while form 144 is shown, then returns the track data as SetVars. If
 * the user cancels, the form times out or the reader fails, it returns error SetVars instead.
 */
public class MagneticCardReadCommand extends BaseCommand<PlainCommandDetails> implements Printable {


    public MagneticCardReadCommand() {
    }

    public MagneticCardReadCommand(MagneticCardReadCommand cmd) {
        super(cmd);
    }

    public MagneticCardReadCommand(BaseCommand command) {
        super(command);
    }

    /**
     * Adds one SetVar per non-null track and then SUCCESS=true last. performCommand always passes
     * non-null strings, so there all three tracks appear, even empty ones.
     */
    public final List<SetVar> buildTrackParams(String track1, String track2, String track3) {
        ArrayList<SetVar> params = new ArrayList<>();
        if (track1 != null) {
            params.add(new SetVar("track1", track1));
        }
        if (track2 != null) {
            params.add(new SetVar("track2", track2));
        }
        if (track3 != null) {
            params.add(new SetVar("track3", track3));
        }
        params.add(new SetVar("SUCCESS", "true"));
        return params;
    }

    /**
     * errorCode must be non-null because equals is called on it. A message SetVar is added only
     * for the cancel and timeout codes; a card reader code yields just the code and SUCCESS=false.
     */
    public final List<SetVar> buildErrorParams(String errorCode) {
        ArrayList<SetVar> params = new ArrayList<>();
        params.add(new SetVar("ARIA_ERR_CODE", errorCode));

        if (errorCode.equals(ErrorCode.CommonError.ERROR_USER_CANCELLED.code())) {
            params.add(new SetVar("ARIA_ERR_MESSAGE", "Отменено пользователем"));
        } else if (errorCode.equals(ErrorCode.CommonError.ERROR_USER_TIMEOUT.code())) {
            params.add(new SetVar("ARIA_ERR_MESSAGE", "Ошибка таймаута"));
        }
        params.add(new SetVar("SUCCESS", "false"));
        return params;
    }

    @Override
    public TerminalMessage performCommand(StateRouter stateRouter, CommandExecutorTransactionContext commandExecutorTransactionContext)
    {

        stateRouter.getGlobalManager().getIdleManager().resetIdleTimer();
        stateRouter.getPaymentLogic().getWakeLockerMediator().acquireWakeLock();

        TerminalMessage resultMessage = new DisplayMessage();
        resultMessage.setErrorCode(ErrorCode.CommonError.ERROR_OK.code());

        AbstractTerminal terminal = AbstractTerminal.getInstance();
        BaseCardReader cardReader = terminal.getCardReader();
        try {
            cardReader.enable(true, false, false);

            TerminalFragmentLogic terminalFragmentLogic = stateRouter.getPaymentLogic().getTerminalFragmentLogic();
            terminalFragmentLogic.showForm(144);

            // Only a swipe or a cancel or timeout result ends this loop. Any other form result,
            // including null, waits another 100 ms.
            while (!cardReader.magneticCardSwiped()) {
                FormResult formResult = terminalFragmentLogic.getFormResult();
                if (formResult != null && (formResult.getErrorCode() != null)
                        && (formResult.getErrorCode().equals(ErrorCode.CommonError.ERROR_USER_CANCELLED.code())
                        || formResult.getErrorCode().equals(ErrorCode.CommonError.ERROR_USER_TIMEOUT.code()))) {
                    resultMessage.addSetVars(buildErrorParams(formResult.getErrorCode()));
                    resultMessage.setErrorCode(formResult.getErrorCode());
                    // Returning here still runs the finally block, so the reader is disabled and
                    // the form result reset.
                    return resultMessage;
                }
                Thread.sleep(100);
            }

            BaseCardReader.MagneticCardInfo cardInfo = new BaseCardReader.MagneticCardInfo();
            cardReader.readMagneticCard(cardInfo);

            // Each track is copied up to the zero byte passed to copyUntil and decoded as UTF-8.
            // new String never yields null, so a blank track becomes an empty string.
            String track1 = new String(BundleUtils.copyUntil(cardInfo.getTrack1(), (byte) 0), StandardCharsets.UTF_8);
            String track2 = new String(BundleUtils.copyUntil(cardInfo.getTrack2(), (byte) 0), StandardCharsets.UTF_8);
            String track3 = new String(BundleUtils.copyUntil(cardInfo.getTrack3(), (byte) 0), StandardCharsets.UTF_8);

            resultMessage.addSetVars(buildTrackParams(track1, track2, track3));

        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag cleared by the exception and reports the interruption as
            // a user cancel.
            Thread.currentThread().interrupt();
            resultMessage.addSetVars(buildErrorParams(ErrorCode.CommonError.ERROR_USER_CANCELLED.code()));
            resultMessage.setErrorCode(ErrorCode.CommonError.ERROR_USER_CANCELLED.code());
        } catch (CardReaderException e) {
            e.printStackTrace();
            // The reader exception's own error code goes into both the SetVars and the message's
            // error code.
            resultMessage.addSetVars(buildErrorParams(e.getErrorCode().code()));
            resultMessage.setErrorCode(e.getErrorCode().code());
        } finally {
            try {
                // Disabling can fail too; that error is only printed, so it never replaces the
                // result already built.
                cardReader.disable();
            } catch (CardReaderException e) {
                e.printStackTrace();
            }

            // Clearing the result stops a leftover cancel or timeout from ending the next read's
            // polling loop at once.
            stateRouter.getPaymentLogic().getTerminalFragmentLogic().setFormResult(null);
        }
        return resultMessage;
    }

    @Override
    public BaseCommand copy() {
        // The cast selects the BaseCommand constructor rather than the more specific copy
        // constructor.
        return new MagneticCardReadCommand((BaseCommand) this);
    }

    @Override
    public long getDefaultTimeout() {
        // 45 × 1000 = 45 000 ms, that is 45 seconds.
        return 45 * 1000;
    }

}
