/*
 * Sends a refund through the cashbox listener and returns the serialised transaction record
 * followed by the receipt-printing frames. execute fills an EcrCommand from the MdcRequest with
 * trn, currency, origTrn and the refund operation code. It maps the listener's EcrResult fields to
 * text, using "null" for anything missing. It then appends PrintSlipCommand.buildPayloads for the
 * result's receipt. Without a listener the record still comes back with code "1111", followed only
 * by the printer open and close frames.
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
 * Handles REFUND commands from the Pilot API layer.
 *
 * <p>The flow is identical to {@link SaleCommand} except:
 * <ul>
 *   <li>An {@code origTrn} field is included, referring to the original transaction.</li>
 *   <li>The {@link TransactionType#REFUND} operation code is forwarded to the listener.</li>
 *   <li>The output carries the {@code PIL_OT_REFUND} operation.</li>
 * </ul>
 */
public final class RefundCommand implements WelraDor {

    public RefundCommand() {}

    @NotNull
    @Override
    public List<String> execute(
            @NotNull ResolverHolder request,
            @Nullable CashboxCallbacks.CashboxListener listener
    ) throws IOException, ParseException {
        Intrinsics.checkNotNullParameter(request, "request");

        EcrResult result = null;

        if (listener != null) {
            final EcrCommand.EcrCommandBuilder<?, ?> command = EcrCommand.builder();
            // The request is cast to MdcRequest here and again below, so any other ResolverHolder
            // type throws ClassCastException before the listener is reached.
            command.setTrn(String.valueOf(((MdcRequest) request).trn));
            command.setAmount((long) ((MdcRequest) request).trn);
            command.setCurrency(643);  // ISO 4217 numeric code for Russian Ruble
            // origTrn is passed on unchanged and points the refund at the earlier transaction.
            command.setOrigTrn(((MdcRequest) request).origTrn);
            command.setOperation(TransactionType.REFUND.code);
            // An exception thrown by the listener is not caught here and leaves execute with no
            // output.
            result = listener.handle(command.build());
        }

        // Non-success (including null) → "1111"; identical to SaleCommand
        final String code        = (result != null && result.isSuccess()) ? "0000" : "1111";
        final String auth        = String.valueOf(result != null ? result.getApprovalCode()  : null);
        final String rrn         = String.valueOf(result != null ? result.getRrn()           : null);
        final String slip        = String.valueOf(result != null ? result.getInvoice()       : null);
        final String pan         = String.valueOf(result != null ? result.getPanMasked()     : null);
        final String expires     = String.valueOf(ExtensionsKt.toSlashSeparated(result != null ? result.getExpDate() : null));
        final ErrorReason2 errorReason = result != null ? result.getErrorReason() : null;
        // Holds the name of the error reason's enum constant, or "null" when there is none.
        final String panHash     = String.valueOf(errorReason != null ? errorReason.name() : null);
        final String terminalId  = ExtensionsKt.toDateOnly(
                result != null ? result.getExtDeviceDateTime() : null);
        final String transactionDate = ExtensionsKt.toTimeOnly(
                result != null ? result.getExtDeviceDateTime() : null);
        // areEqual is null-safe, so a missing result or payment system gives false.
        final boolean isSberbank = Intrinsics.areEqual(
                result != null ? result.getPaymentSystem() : null, "SBER");
        final String txnDateTime = String.valueOf(result != null ? result.getTid() : null);

        final String paymentSystem = String.valueOf(result != null ? result.getPaymentSystem() : null);

        final String rafNumber   = String.valueOf(result != null ? result.getPanHash() : null);
        // This stays nullable here and becomes an empty string below, because PrintSlipCommand
        // rejects a null slip.
        final String receipt     = result != null ? result.getReceipt() : null;

        // Example: a 300-character receipt splits into chunks of 136, 136 and 28, giving 1 record
        // + open + 3 writes + close = 6 strings. An empty receipt has no chunks, so the list holds
        // 3 strings.
        return CollectionsKt.plus(
                CollectionsKt.listOf(new PilotTrxCommandOutput(
                        code, auth, rrn, slip, pan, expires, panHash,
                        terminalId, transactionDate, isSberbank, txnDateTime,
                        paymentSystem, rafNumber,
                        "",
                        CardScheme.AUTO,
                        ((MdcRequest) request).receiptNum,
                        PilotOperation.PIL_OT_REFUND,
                        ((MdcRequest) request).trn,
                        ((MdcRequest) request).trn,
                        "",
                        0
                ).serialize()),
                new PrintSlipCommand(receipt != null ? receipt : "").buildPayloads()
        );
    }

    /**
     * The int argument is ignored, so this builds the same command as the no-arg constructor.
     */
    public RefundCommand(int unused) {}
}
