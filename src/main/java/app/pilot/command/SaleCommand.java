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
 * Handles SALE (purchase) commands routed through the Pilot API layer.
 *
 * <p>The execution flow is:
 * <ol>
 *   <li>If a {@link CashboxCallbacks.CashboxListener callback} is available, forward the
 *       transaction to it and take its {@link EcrResult}.</li>
 *   <li>Produce the {@link PilotTrxCommandOutput} record and concatenate it with the
 *       {@link PrintSlipCommand} receipt frames.</li>
 * </ol>
 *
 * <h3>Result-code semantics</h3>
 * A {@code null} {@link EcrResult} (when no callback is registered) or a failed result
 * both map to code {@code "1111"}; a successful result maps to {@code "0000"}.
 *
 * <h3>Missing fields</h3>
 * When a field is absent the literal string {@code "null"} is emitted.
 */
public final class SaleCommand implements WelraDor {

    public SaleCommand() {}

    @NotNull
    @Override
    public List<String> execute(
            @NotNull ResolverHolder request,
            @Nullable CashboxCallbacks.CashboxListener listener
    ) throws IOException, ParseException {
        // The request must be an MdcRequest; trn and receiptNum are read from it by cast for the
        // output record even when no listener is given.
        Intrinsics.checkNotNullParameter(request, "request");

        EcrResult result = null;

        if (listener != null) {
            final EcrCommand.EcrCommandBuilder<?, ?> command = EcrCommand.builder();
            // Only trn, the amount, currency and operation are set; no origTrn is sent for a sale.
            command.setTrn(String.valueOf(((MdcRequest) request).trn));
            command.setAmount((long) ((MdcRequest) request).trn);
            command.setCurrency(643);  // ISO 4217 numeric code for Russian Ruble
            command.setOperation(TransactionType.SALE.code);
            // A null return from the listener is handled the same as a failed result: code "1111"
            // and "null" fields.
            result = listener.handle(command.build());
        }

        // Explicit success check — treat null result as failure
        final String code    = (result != null && result.isSuccess()) ? "0000" : "1111";
        // Each absent field becomes the literal "null", and every field does when result is null.
        final String auth    = String.valueOf(result != null ? result.getApprovalCode()  : null);
        final String rrn     = String.valueOf(result != null ? result.getRrn()           : null);
        final String slip    = String.valueOf(result != null ? result.getInvoice()       : null);
        final String pan     = String.valueOf(result != null ? result.getPanMasked()     : null);
        final String expires = String.valueOf(ExtensionsKt.toSlashSeparated(result != null ? result.getExpDate() : null));
        final ErrorReason2 errorReason = result != null ? result.getErrorReason() : null;
        // Carries the error reason's enum name, or "null" when the result has none.
        final String panHash     = String.valueOf(errorReason != null ? errorReason.name() : null);
        final String terminalId  = ExtensionsKt.toDateOnly(
                result != null ? result.getExtDeviceDateTime() : null);
        final String transactionDate = ExtensionsKt.toTimeOnly(
                result != null ? result.getExtDeviceDateTime() : null);
        // Intrinsics.areEqual is null-safe: true only on an exact, case-sensitive match.
        final boolean isSberbank = Intrinsics.areEqual(
                result != null ? result.getPaymentSystem() : null, "SBER");
        final String txnDateTime = String.valueOf(result != null ? result.getTid() : null);
        // The payment system is emitted twice, as this string and as the boolean above.
        final String paymentSystem = String.valueOf(result != null ? result.getPaymentSystem() : null);
        final String rafNumber   = String.valueOf(result != null ? result.getPanHash() : null);
        final String receipt     = result != null ? result.getReceipt() : null;

        // The record always comes first, then the open, write and close frames. With no receipt
        // the list is the record plus open and close, three strings.
        return CollectionsKt.plus(
                CollectionsKt.listOf(new PilotTrxCommandOutput(
                        code, auth, rrn, slip, pan, expires, panHash,
                        terminalId, transactionDate, isSberbank, txnDateTime,
                        paymentSystem, rafNumber,
                        "",
                        CardScheme.AUTO,
                        ((MdcRequest) request).receiptNum,
                        PilotOperation.PIL_OT_PURCH,
                        ((MdcRequest) request).trn,
                        ((MdcRequest) request).trn,
                        "",
                        0
                ).serialize()),
                new PrintSlipCommand(receipt != null ? receipt : "").buildPayloads()
        );
    }

    // The argument is ignored.
    public SaleCommand(int unused) {}
}
