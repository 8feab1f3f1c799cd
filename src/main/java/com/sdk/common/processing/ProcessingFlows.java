/*
 * Builds, as plain in-memory command objects, the step lists of two offline card-reading flows and
 * the END_TRX commands that end a transaction with an error. Each flow from privatFlow or rzdFlow
 * has three steps linked by stepId and goTo: a NO_OP entry step, a read-card step, then a result
 * step whose single action jumps to REINIT. The result step's LocalEcr fields hold strings of the
 * form %NAME%, not card data. TransactionProcessor uses the flow id constants to delete the stored
 * flows when it goes back online.
 */
package com.sdk.common.processing;

import com.sdk.common.entities.LocalEcr;
import com.sdk.common.messages.aria.commands.RZDLocalReadCardCommand;

import java.util.ArrayList;

import app.command.CommandAckCommand;
import app.command.EndTransactionCommand;
import app.command.MagneticCardReadCommand;
import app.command.OptionMenuCommand;
import app.command.OptionsCommand;

import app.command4.EmptyCommandDetails;
import app.command4.EndTrxCommandDetails;
import app.command4.ExecFlowCommandDetails;
import app.command4.LocalFlowEcrResultAltCommandDetails;
import app.command4.LocalFlowEcrResultCommandDetails;
import app.command4.PlainCommandDetails;
import app.command4.SetVarsCommandDetails;

import app.command2.BaseCommand;
import app.receipt2.CommandAction;
import app.error.CodedException;
import app.error.ErrorCode;

public class ProcessingFlows {
    /**
     * Flow id and flow hash of the PRIVAT local flow; TransactionProcessor.handleGoOnline deletes
     * the stored flow by this id.
     */
    public final static String PRIVAT_LOCAL = "PRIVAT_LOCAL";
    public final static String PRIVAT_HASH = "PRIVAT_HASH";

    /**
     * Flow id and hash of the RZD local flow, deleted by id in the same place as the PRIVAT one.
     */
    public final static String RZD_LOCAL = "RZD_LOCAL";
    public final static String RZD_HASH = "RZD_HASH";

    /**
     * Turns a failure into an END_TRX command whose details carry the exception's error code and
     * message; TransactionProcessor.handleByException dispatches it when online or the cashbox is
     * enabled.
     */
    public static BaseCommand errorFlow(CodedException CodedException) {
        EndTransactionCommand cashboxEndTransactionCommand = new EndTransactionCommand();
        EndTrxCommandDetails cashboxEndTrxDetail = new EndTrxCommandDetails();
        cashboxEndTransactionCommand.command = "END_TRX";
        cashboxEndTrxDetail.errCode = CodedException.getErrorCode().code();
        cashboxEndTrxDetail.errMessage = CodedException.getMessage();
        cashboxEndTransactionCommand.details = cashboxEndTrxDetail;
        return cashboxEndTransactionCommand;
    }


    /**
     * Shared first step of both local flows. It sets nothing itself and only jumps to the next
     * step.
     *
     * @param nextStep the stepId its only action jumps to
     */
    private static BaseCommand localReadCardFlow(String nextStep) {
        CommandAckCommand localReadCardCommand = new CommandAckCommand(0);
        SetVarsCommandDetails setVarsCommandDetails = new SetVarsCommandDetails();
        ArrayList<CommandAction> localReadCardActions = new ArrayList<>();
        CommandAction localReadCardAction = new CommandAction();
        localReadCardAction.goTo = nextStep;
        localReadCardActions.add(localReadCardAction);

        // The step id is the fixed NO_OP in both flows; only the goTo target passed in differs.
        localReadCardCommand.command = "NO_OP";
        localReadCardCommand.stepId = "NO_OP";
        localReadCardCommand.actions = localReadCardActions;
        localReadCardCommand.details = setVarsCommandDetails;

        return localReadCardCommand;
    }

    /**
     * Final step of the PRIVAT flow: reports ERROR_OK with a LocalEcr of track 1 to 3, error
     * message, error code and success placeholders, and its single action goes to REINIT. Its
     * stepId must stay equal to the goTo set in privatReadCardFlow, which is what links the two
     * steps.
     */
    private static BaseCommand localReinitFlow() {
        OptionsCommand optionsCommand = new OptionsCommand();
        LocalFlowEcrResultCommandDetails localFlowEcrResultCommandDetails =
                new LocalFlowEcrResultCommandDetails(ErrorCode.CommonError.ERROR_OK.code(), null);
        ArrayList<CommandAction> optionsActions = new ArrayList<>();
        CommandAction anyAction = new CommandAction();
        LocalEcr localEcr = new LocalEcr();
        localEcr.setTrack1("%track1%");
        localEcr.setTrack2("%track2%");
        localEcr.setTrack3("%track3%");
        localEcr.setAriaErrMessage("%ARIA_ERR_MESSAGE%");
        localEcr.setAriaErrCode("%ARIA_ERR_CODE%");
        localEcr.setSuccess("%SUCCESS%");
        localFlowEcrResultCommandDetails.setEcr(localEcr);
        anyAction.goTo = "REINIT";
        optionsActions.add(anyAction);

        optionsCommand.command = "PRIVAT_LOCAL_FLOW_ECR_RESULT";
        optionsCommand.stepId = "PRIVAT_LOCAL_FLOW_ECR_RESULT";
        optionsCommand.details = localFlowEcrResultCommandDetails;
        optionsCommand.actions = optionsActions;

        return optionsCommand;
    }

    /**
     * Assembles the offline PRIVAT flow in the order NO_OP, then PRIVAT_LOCAL_READ_CARD, then
     * PRIVAT_LOCAL_FLOW_ECR_RESULT, then REINIT, each step's goTo naming the next one; every call
     * builds new objects.
     */
    public static ExecFlowCommandDetails privatFlow() {
        ArrayList<BaseCommand> flowSteps = new ArrayList<>();
        flowSteps.add(localReadCardFlow("PRIVAT_LOCAL_READ_CARD"));
        flowSteps.add(privatReadCardFlow());
        flowSteps.add(localReinitFlow());

        ExecFlowCommandDetails privatLocalFlow = new ExecFlowCommandDetails();
        privatLocalFlow.setFlowHash(PRIVAT_HASH);
        privatLocalFlow.setFlowId(PRIVAT_LOCAL);
        privatLocalFlow.setOffline(true);
        privatLocalFlow.setSteps(flowSteps);

        return privatLocalFlow;
    }

    /**
     * Card read step built on MagneticCardReadCommand with empty PlainCommandDetails; its one
     * action goes to the result step made by localReinitFlow.
     */
    private static BaseCommand privatReadCardFlow() {
        MagneticCardReadCommand privatLocalReadCardCommand = new MagneticCardReadCommand();
        PlainCommandDetails setVarsCommandDetails = new PlainCommandDetails();
        ArrayList<CommandAction> localReadCardActions = new ArrayList<>();
        CommandAction localReadCardAction = new CommandAction();
        localReadCardAction.goTo = "PRIVAT_LOCAL_FLOW_ECR_RESULT";
        localReadCardActions.add(localReadCardAction);

        privatLocalReadCardCommand.command = "PRIVAT_LOCAL_READ_CARD";
        privatLocalReadCardCommand.stepId = "PRIVAT_LOCAL_READ_CARD";
        privatLocalReadCardCommand.actions = localReadCardActions;
        privatLocalReadCardCommand.details = setVarsCommandDetails;

        return privatLocalReadCardCommand;
    }

    /**
     * RZD counterpart of localReinitFlow using OptionMenuCommand and the Alt details type; its
     * LocalEcr carries PAN hash and masked PAN placeholders instead of tracks, and its stepId must
     * match the goTo in rzdReadCardFlow.
     */
    private static BaseCommand rzdReinitFlow() {
        OptionMenuCommand optionsCommand = new OptionMenuCommand();
        LocalFlowEcrResultAltCommandDetails localFlowEcrResultCommandDetails =
                new LocalFlowEcrResultAltCommandDetails(ErrorCode.CommonError.ERROR_OK.code(), null);
        ArrayList<CommandAction> optionsActions = new ArrayList<>();
        CommandAction anyAction = new CommandAction();
        LocalEcr localEcr = new LocalEcr();
        localEcr.setPanHash("%PAN_HASH%");
        localEcr.setPan("%PAN_MASKED%");
        localEcr.setAriaErrMessage("%ARIA_ERR_MESSAGE%");
        localEcr.setAriaErrCode("%ARIA_ERR_CODE%");
        localEcr.setSuccess("%SUCCESS%");
        localFlowEcrResultCommandDetails.setEcr(localEcr);
        anyAction.goTo = "REINIT";
        optionsActions.add(anyAction);

        optionsCommand.command = "RZD_LOCAL_FLOW_ECR_RESULT";
        optionsCommand.stepId = "RZD_LOCAL_FLOW_ECR_RESULT";
        optionsCommand.details = localFlowEcrResultCommandDetails;
        optionsCommand.actions = optionsActions;

        return optionsCommand;
    }

    /**
     * Same three-step shape as privatFlow with the RZD id and hash: NO_OP, then
     * RZD_LOCAL_READ_CARD, then RZD_LOCAL_FLOW_ECR_RESULT, then REINIT.
     */
    public static ExecFlowCommandDetails rzdFlow() {
        ArrayList<BaseCommand> flowSteps = new ArrayList<>();
        flowSteps.add(localReadCardFlow("RZD_LOCAL_READ_CARD"));
        flowSteps.add(rzdReadCardFlow());
        flowSteps.add(rzdReinitFlow());

        ExecFlowCommandDetails privatLocalFlow = new ExecFlowCommandDetails();
        privatLocalFlow.setFlowHash(RZD_HASH);
        privatLocalFlow.setFlowId(RZD_LOCAL);
        privatLocalFlow.setOffline(true);
        privatLocalFlow.setSteps(flowSteps);

        return privatLocalFlow;
    }

    /**
     * Read step built on RZDLocalReadCardCommand with EmptyCommandDetails; its action goes to the
     * RZD result step.
     */
    private static BaseCommand rzdReadCardFlow() {
        RZDLocalReadCardCommand rzdLocalReadCardCommand = new RZDLocalReadCardCommand(0);
        EmptyCommandDetails emptyCommandDetails = new EmptyCommandDetails();
        ArrayList<CommandAction> localReadCardActions = new ArrayList<>();
        CommandAction localReadCardAction = new CommandAction();
        localReadCardAction.goTo = "RZD_LOCAL_FLOW_ECR_RESULT";
        localReadCardActions.add(localReadCardAction);

        rzdLocalReadCardCommand.command = "RZD_LOCAL_READ_CARD";
        rzdLocalReadCardCommand.stepId = "RZD_LOCAL_READ_CARD";
        rzdLocalReadCardCommand.actions = localReadCardActions;
        rzdLocalReadCardCommand.details = emptyCommandDetails;

        return rzdLocalReadCardCommand;
    }

    /**
     * END_TRX with ERROR_PROCESSING and a fixed message; TransactionProcessor.handleCommand posts
     * it in place of the real command whenever isCashboxRedirect holds.
     */
    public static BaseCommand cashboxDisabledFlow() {
        EndTransactionCommand cashboxEndTransactionCommand = new EndTransactionCommand();
        EndTrxCommandDetails cashboxEndTrxDetail = new EndTrxCommandDetails();
        cashboxEndTransactionCommand.command = "END_TRX";
        cashboxEndTrxDetail.errCode = ErrorCode.CommonError.ERROR_PROCESSING.code();
        cashboxEndTrxDetail.errMessage = "Cashbox mod isn't activated.";
        cashboxEndTransactionCommand.details = cashboxEndTrxDetail;
        return cashboxEndTransactionCommand;
    }
}
