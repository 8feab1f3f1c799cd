/*
 * Runs an EMV transaction start by gathering the command details, handing them to a native
 * routine, and finishing the message it returns. Before the native call it gives the online PIN
 * handler the amount and, when DUKPT is enabled, reads the current KSN. Afterwards it appends that
 * KSN to any PIN block and advances the KSN. The returned message always carries the command id
 * and the terminal serial number.
 */
package com.sdk.common.messages.aria.commands;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.dukpt.BaseDUKPTOperator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.terminal.BeginEmvTransactionMessage;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;
import com.sdk.common.utils.ResultScreen;

import app.command.RouterContext;
import app.command2.BaseCommand;
import app.command4.BeginEmvTrxCommandDetails;
import app.error.ErrorCode;

public class BeginEmvTransactionCommand extends BaseCommand<BeginEmvTrxCommandDetails> {
    public BeginEmvTransactionCommand(BeginEmvTransactionCommand other) {
        super(other);
    }

    @Override
    public TerminalMessage performCommand(StateRouter paymentLogic, CommandExecutorTransactionContext manager) {
        Context context = RouterContext.getContext(paymentLogic);

        BaseDUKPTOperator dukptOperator = AbstractTerminal.getInstance().getCryptoDevice().getDUKPTOperator();

        String trx_type = details.getEmvTrxType();
        String amountRequested = details.getAmount();
        String amountOther = details.getAmountOther();
        String langCode = details.getCurrency();
        String message = details.getSpin();
        String dkHexInHexKek = details.getDk();

        /* pre process */
        AbstractTerminal.getInstance().getCryptoDevice().getOnlinePinEntryHandler().setTransactionAmount(details.getAmount());

        String ksn = null;
        ErrorCode dukptOperationError = null;
        /* get KSN */
        if (dukptOperator.isEnableDUKPT()) {
            // The KSN must be read before the native call, because the PIN block returned
            // afterwards is tagged with it and the KSN is advanced only after that. If the read
            // fails, the error is kept and shown on screen for 5000 ms, but the transaction still
            // goes ahead.
            try {
                ksn = dukptOperator.getKSNStr();
            } catch (CryptoDeviceException e) {
                dukptOperationError = e.getErrorCode();
                ResultScreen resultScreen = new ResultScreen(e, 5000);
                resultScreen.show();
            }
        }

        /* call native method */
        BeginEmvTransactionMessage beginEmvTransactionMessage = BeginTransaction(context, getTimeoutMillis(), trx_type, amountRequested, amountOther, langCode, message, dkHexInHexKek);

        /* post process */
        if (dukptOperator.isEnableDUKPT()) {
            String pinBlock = beginEmvTransactionMessage.getPinBlock();
            // Only a non-empty PIN block gets the KSN suffix and triggers increaseKSN, so a
            // transaction without a PIN block leaves the KSN unchanged.
            if (pinBlock != null && !pinBlock.isEmpty()) {
                beginEmvTransactionMessage.setPinBlock(pinBlock + ksn);
                try {
                    dukptOperator.increaseKSN();
                } catch (CryptoDeviceException e) {
                    // A failure to advance the KSN is reported through the message's error code. A
                    // KSN read error, if any, is applied later and overwrites it.
                    beginEmvTransactionMessage.setErrorCode(e.getErrorCode().code());
                }
            }
        }

        beginEmvTransactionMessage.setCommandId(details.getCommandId());
        beginEmvTransactionMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());

        if(dukptOperationError != null) {
            beginEmvTransactionMessage.setErrorCode(dukptOperationError.code());
        }

        return beginEmvTransactionMessage;
    }


    private native BeginEmvTransactionMessage BeginTransaction(Context context, long timeout_ms, String trx_type, String amountRequested, String amountOther, String langCode, String message, String dkHexInHexKek);

    @Override
    public BaseCommand copy() {
        // The cast selects the BaseCommand constructor rather than the more specific copy
        // constructor; both only delegate to super.
        return new BeginEmvTransactionCommand((BaseCommand) this);
    }

    public BeginEmvTransactionCommand(BaseCommand other) {
        super(other);
    }

    @Override
    public long getDefaultTimeout() {
        return 45000L;
    }

    static {
        // Loads the native library when the class is initialised, so BeginTransaction is linked
        // before any command runs.
        System.loadLibrary("native4");
    }
}
