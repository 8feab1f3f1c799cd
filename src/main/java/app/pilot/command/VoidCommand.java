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
 * Handles VOID (cancellation) commands from the Pilot controller.
 *
 * <p>While a call is running the {@link #inProgress} flag is set and further calls return an
 * empty list. The output is the transaction record followed by the frames that print the
 * receipt slip.
 */
public final class VoidCommand implements WelraDor {

    /**
     * While true, execute returns at once without calling the listener. It is set on entry and
     * cleared as soon as the listener call ends, also when that call throws.
     */
    public boolean inProgress;

    public VoidCommand() {}

    @NotNull
    @Override
    public List<String> execute(
            @NotNull ResolverHolder request,
            @Nullable CashboxCallbacks.CashboxListener listener
    ) throws IOException, ParseException {
        Intrinsics.checkNotNullParameter(request, "request");

        // Guard against re-entrant invocations
        if (this.inProgress) {
            // An overlapping call sees an empty list, not a result record with code "1111".
            return CollectionsKt.emptyList();
        }
        setInProgress(true);

        EcrResult result = null;

        // A failed call clears the guard too, or every later void would be refused
        if (listener != null) try {
            final EcrCommand.EcrCommandBuilder<?, ?> command = EcrCommand.builder();
            // The request must be an MdcRequest. Any other ResolverHolder fails this cast, here
            // and in the output record below.
            command.setTrn(String.valueOf(((MdcRequest) request).trn));
            command.setCurrency(643);  // ISO 4217 numeric code for Russian Ruble
            // origTrn is dereferenced here, so a void request without an original transaction
            // throws NullPointerException before the listener is called.
            command.setOrigTrn(((MdcRequest) request).origTrn.toString());
            command.setOperation(TransactionType.VOID.code);
            result = listener.handle(command.build());
        } finally {
            setInProgress(false);
        }

        // Success sentinel — treat null result as error
        final String code        = (result != null && result.isSuccess()) ? "0000" : "1111";
        // String.valueOf turns each absent field into the literal text "null", and turns all of
        // them into "null" when no listener was given.
        final String auth        = String.valueOf(result != null ? result.getApprovalCode()  : null);
        final String rrn         = String.valueOf(result != null ? result.getRrn()           : null);
        final String slip        = String.valueOf(result != null ? result.getInvoice()       : null);
        final String pan         = String.valueOf(result != null ? result.getPanMasked()     : null);
        final String expires     = String.valueOf(ExtensionsKt.toSlashSeparated(result != null ? result.getExpDate() : null));
        final ErrorReason2 errorReason = result != null ? result.getErrorReason() : null;
        // Carries the error reason's enum name, or "null" when the result has none.
        final String panHash     = String.valueOf(errorReason != null ? errorReason.name() : null);
        final String terminalId  = ExtensionsKt.toDateOnly(
                result != null ? result.getExtDeviceDateTime() : null);
        final String transactionDate = ExtensionsKt.toTimeOnly(
                result != null ? result.getExtDeviceDateTime() : null);
        // Intrinsics.areEqual is null-safe: true only on an exact, case-sensitive match, false for
        // a null result.
        final boolean isSberbank = Intrinsics.areEqual(
                result != null ? result.getPaymentSystem() : null, "SBER");
        final String txnDateTime = String.valueOf(result != null ? result.getTid() : null);
        final String txnType     = String.valueOf(result != null ? result.getPaymentSystem() : null);
        final String refNumber   = String.valueOf(result != null ? result.getPanHash() : null);
        final String receipt     = result != null ? result.getReceipt() : null;

        // Cleared before serialising, so slip encoding runs outside the guarded section.
        setInProgress(false);

        // The transaction record comes first, then the slip frames. A missing receipt still adds
        // open and close frames, giving three strings.
        final List<String> output = CollectionsKt.plus(
                CollectionsKt.listOf(new PilotTrxCommandOutput(
                        code, auth, rrn, slip, pan, expires, panHash,
                        terminalId, transactionDate, isSberbank, txnDateTime,
                        txnType, refNumber,
                        "",
                        CardScheme.AUTO,
                        ((MdcRequest) request).receiptNum,
                        PilotOperation.PIL_OT_REFUND,          // REFUND op code is sent for void as well
                        ((MdcRequest) request).trn,
                        ((MdcRequest) request).trn,
                        "",
                        0
                ).serialize()),
                new PrintSlipCommand(receipt != null ? receipt : "").buildPayloads()
        );

        return output;
    }

    /**
     * Sets the in-progress guard flag.
     *
     * @param value {@code true} while the command is executing; {@code false} when it completes
     */
    public final void setInProgress(boolean value) {
        this.inProgress = value;
    }

    /**
     * Returns the current in-progress guard state.
     *
     * @return {@code true} if this command is already executing
     */
    public final boolean getInProgress() {
        return inProgress;
    }

    // The argument is ignored.
    public VoidCommand(int unused) {}
}
