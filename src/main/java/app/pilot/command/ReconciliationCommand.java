/*
 * Runs a reconciliation through the cashbox listener and turns the EcrResult into one serialised
 * PilotTrxCommandOutput string tagged PIL_OT_CLOSEDAY. execute builds an EcrCommand that carries
 * only the reconciliation operation code and passes it to the listener when one is given. It then
 * maps each result field to text, so a missing listener or result still yields a complete record.
 * The class keeps no state between calls.
 */
package app.pilot.command;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import app.command.EcrCommand;

import device.mdc.MdcRequest;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.cashbox2.CashboxCallbacks;
import ariapilot.WelraDor;
import ariapilot.ResolverHolder;
import app.terminal2.CardScheme;
import app.terminal2.PilotOperation;
import app.receipt2.TransactionType;
import app.hex.ExtensionsKt;
import app.response.ErrorReason2;
import com.sdk.common.entities.EcrResult;
import welrador.PilotTrxCommandOutput;

/**
 * Handles RECONCILIATION (settlement / batch close) commands from the Pilot controller.
 *
 * <h3>Key differences from SALE / REFUND / VOID</h3>
 * <ul>
 *   <li>The {@link EcrCommand} is sent with only the {@code operation} field populated —
 *       no {@code trn}, {@code currency}, or {@code origTrn} fields are set.</li>
 *   <li>Produces a single payload — no print-slip frames are appended.</li>
 * </ul>
 *
 * @see PilotTrxCommandOutput
 */
public final class ReconciliationCommand implements WelraDor {

    public ReconciliationCommand() {}

    @NotNull
    @Override
    public List<String> execute(
            @NotNull ResolverHolder request,
            @Nullable CashboxCallbacks.CashboxListener listener
    ) throws IOException, ParseException {
        Intrinsics.checkNotNullParameter(request, "request");

        // Stays null when no listener is passed, and every field below then falls back to its
        // default.
        EcrResult result = null;

        if (listener != null) {
            // Reconciliation requires only the operation code — no amount fields
            final EcrCommand.EcrCommandBuilder<?, ?> command = EcrCommand.builder();
            command.setOperation(TransactionType.RECONCILIATION.code);
            result = listener.handle(command.build());
        }

        // Non-success and null both map to "1111"
        final String code        = (result != null && result.isSuccess()) ? "0000" : "1111";
        // String.valueOf turns a missing value into the four-letter text "null", not an empty
        // string; with no listener, auth, rrn, slip and pan are all "null".
        final String auth        = String.valueOf(result != null ? result.getApprovalCode()  : null);
        final String rrn         = String.valueOf(result != null ? result.getRrn()           : null);
        final String slip        = String.valueOf(result != null ? result.getInvoice()       : null);
        final String pan         = String.valueOf(result != null ? result.getPanMasked()     : null);
        final String expires     = String.valueOf(ExtensionsKt.toSlashSeparated(result != null ? result.getExpDate() : null));
        final ErrorReason2 errorReason = result != null ? result.getErrorReason() : null;
        // Holds the name of the error reason's enum constant, or "null" when the result has none.
        final String panHash     = String.valueOf(errorReason != null ? errorReason.name() : null);
        final String terminalId  = ExtensionsKt.toDateOnly(
                result != null ? result.getExtDeviceDateTime() : null);
        final String transactionDate = ExtensionsKt.toTimeOnly(
                result != null ? result.getExtDeviceDateTime() : null);
        // areEqual is null-safe, so a missing result or payment system gives false instead of
        // throwing.
        final boolean isSberbank = Intrinsics.areEqual(
                result != null ? result.getPaymentSystem() : null, "SBER");
        final String txnDateTime = String.valueOf(result != null ? result.getTid() : null);

        final String paymentSystem = String.valueOf(result != null ? result.getPaymentSystem() : null);

        final String rafNumber   = String.valueOf(result != null ? result.getPanHash() : null);

        // The casts throw ClassCastException unless request is an MdcRequest. trn fills two
        // positions in the record, and the returned list always has exactly one element.
        return CollectionsKt.listOf(new PilotTrxCommandOutput(
                code, auth, rrn, slip, pan, expires, panHash,
                terminalId, transactionDate, isSberbank, txnDateTime,
                paymentSystem, rafNumber,
                "",
                CardScheme.AUTO,
                ((MdcRequest) request).receiptNum,
                PilotOperation.PIL_OT_CLOSEDAY,
                ((MdcRequest) request).trn,
                ((MdcRequest) request).trn,
                "",
                0
        ).serialize());
    }

    /**
     * The int argument is ignored, so this builds the same command as the no-arg constructor.
     */
    public ReconciliationCommand(int unused) {}
}
