/*
 * Turns a purchase request into a sale command, runs it through the cashbox listener, and
 * serializes the outcome as PrivateResponse JSON bytes. buildRequest drives the flow:
 * createRequest builds an EcrCommand from the params' amount and merchant id, the listener's
 * handle returns an EcrResult, and createResponse maps its fields plus the current local date and
 * time into response params. A ServiceException caught in buildRequest becomes an error response
 * with a fixed response code instead of propagating. isValid checks that amount and merchant id
 * are present, but buildRequest does not call it.
 */
package purchase;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.cashbox2.CashboxCallbacks;
import com.sdk.common.entities.EcrResult;
import app.command.EcrCommand;
import ecr.BaseEcrRequest;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import app.cashbox.protocol.BaseModel;
import app.cashbox.protocol.MessageException;
import app.cashbox.protocol.ResponseJsonMapper;
import app.cashbox.protocol.ServiceException;
import app.receipt2.TransactionType;
import request.PrivateRequest;
import payment.response.PaymentPrivateResponse.PaymentResponseParams;
import payment.response.PrivateResponse;

public class PurchasePrivateRequest extends BaseEcrRequest<PurchasePrivateRequest.PurchaseRequestParams> {

    public PurchasePrivateRequest() {
        super(0);
    }

    public PurchasePrivateRequest(int i) {
        super(0);
    }

    /**
     * Отправляем запрос с данными по оплате в процессинг(платежку) через cashbox client
     *
     * @param cashboxListener CashboxListener
     * @return байты ответа
     */
    @Override
    public byte[] buildRequest(CashboxCallbacks.CashboxListener cashboxListener) {
        try {
            // Passing this object means the command is built from this request's own params.
            EcrCommand command = createRequest(this);
            EcrResult result = cashboxListener.handle(command);
            PrivateResponse response = createResponse(result, this);
            return ResponseJsonMapper.toBytes(response);
        } catch (ServiceException e) {
            // The error response echoes this request's method and step, and its params carry only
            // the fixed response code.
            final PrivateResponse response = PrivateResponse.newBuilder()
                    .withParams(PaymentResponseParams.newBuilder().withResponseCode("1000").build())
                    .withMethod(this.getMethod())
                    .withStep(this.getStep())
                    .withError(true)
                    .withErrorDescription(e.getDescription())
                    .build();
            return ResponseJsonMapper.toBytes(response);
        }
    }

    @Override
    public boolean isValid() {
        // Both amount and merchant id must be non-null and non-empty; an amount of "" fails, and
        // discount is never checked.
        return params.getAmount() != null && !params.getAmount().isEmpty()
                && params.getMerchantId() != null && !params.getMerchantId().isEmpty();
    }

    @Override
    public EcrCommand createRequest(PrivateRequest request) throws ServiceException {
        // Any request that is not a PurchasePrivateRequest or subclass throws ClassCastException
        // here, which neither this method nor buildRequest catches.
        final PurchasePrivateRequest concreteRequest = (PurchasePrivateRequest) request;
        try {
            return EcrCommand.builder()
                    .setAmount(parseAmount(concreteRequest.getParams().getAmount()))
                    .setCurrency(980)
                    .setMerchantId(concreteRequest.getParams().getMerchantId())
                    .setOperation(TransactionType.SALE.code)
                    .setTransactionType(TransactionType.SALE)
                    .build();
        } catch (MessageException e) {
            // Rewrapping keeps the message, and buildRequest turns the exception into the error
            // response.
            throw new ServiceException(e.getMessage());
        }
    }

    @Override
    public PrivateResponse createResponse(EcrResult ecrResult, PrivateRequest request) {
        Date date = new Date();
        // Both strings start empty, so a formatting failure leaves empty strings in the response
        // rather than null.
        String dateStr = "", timeStr = "";
        try {
            // New formatters use the default locale and time zone: two-digit day and month with a
            // four-digit year, and 24-hour time.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
            dateStr = String.valueOf(dateFormat.format(date));
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
            timeStr = String.valueOf(timeFormat.format(date));
        } catch (Exception ex) {
            // the time stays empty if formatting fails
        }

        boolean error = false;
        String errorDescription = "";
        // On success the error flag stays false and the description stays an empty string.
        if (!ecrResult.isSuccess()) {
            error = true;
            errorDescription = ecrResult.getAriaErrMessage();
        }

        final PaymentResponseParams paymentResponseParams = PaymentResponseParams.newBuilder()
                .withAmount(ecrResult.getAmount())
                .withApprovalCode(ecrResult.getApprovalCode())
                .withCaptureReference("")
                .withCardExpiryDate(ecrResult.getExpDate())
                .withCardHolderName(ecrResult.getCardHolderName())
                .withInvoiceNumber(ecrResult.getInvoice())
                .withMerchant(ecrResult.getMid())
                .withPan(ecrResult.getPanMasked())
                .withPosEntryMode(String.valueOf(ecrResult.getEntryMode()))
                .withReceipt(ecrResult.getReceipt())
                .withResponseCode(ecrResult.getRespCode())
                .withRrn(ecrResult.getRrn())
                .withTerminalId(ecrResult.getTid())
                .withSignVerif(ecrResult.getSignVerify())
                .withDate(dateStr)
                .withTime(timeStr)
                .withIssuerName(ecrResult.getIssuerName())
                .build();

        // Method and step are echoed from the request argument so the reply can be matched to its
        // call.
        return PrivateResponse.newBuilder()
                .withParams(paymentResponseParams)
                .withMethod(request.getMethod())
                .withStep(request.getStep())
                .withError(error)
                .withErrorDescription(errorDescription)
                .build();
    }

    @Override
    public String toString() {
        // Fixed text that includes no param values.
        return "PurchasePrivateRequest()";
    }

    /**
     * Lombok generates accessors and toString, and Gson writes exposed fields under the listed
     * JSON names; every field defaults to null.
     */
    @lombok.Getter
    @lombok.Setter
    @lombok.ToString
    public static class PurchaseRequestParams extends BaseModel {
        @Expose
        @SerializedName("amount")
        public String amount = null;
        @Expose
        @SerializedName("discount")
        public String discount = null;
        @Expose
        @SerializedName("merchantId")
        public String merchantId = null;

        public PurchaseRequestParams() {
            super(0);
        }
    }
}
