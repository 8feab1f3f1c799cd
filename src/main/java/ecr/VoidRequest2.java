/*
 * Handles a void of an earlier transaction, identified by its invoice number. buildRequest runs
 * the same sequence as the other ECR requests: createRequest builds the command, the cashbox
 * listener executes it, and createResponse maps the result into a WithdrawalData reply serialized
 * to JSON bytes. The request's params are VoidParams, holding the invoice number and an optional
 * amount string. A ServiceException, such as the one for a missing invoice number, yields an error
 * reply with response code "1000" and the exception's description.
 */
package ecr;

import app.cashbox.protocol.BaseModel;
import app.cashbox.protocol.ResponseJsonMapper;
import app.cashbox.protocol.ServiceException;

import app.command.EcrCommand;

import app.receipt2.TransactionType;

import app.cashbox2.CashboxCallbacks;

import com.sdk.common.entities.EcrResult;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

import payment.response.PrivateResponse;
import payment.response.WithdrawalPrivateResponse;

import request.PrivateRequest;

public class VoidRequest2 extends BaseEcrRequest<VoidRequest2.VoidParams> {

    public VoidRequest2() {
        super(0);
    }

    @Override
    public byte[] buildRequest(final CashboxCallbacks.CashboxListener listener) {
        try {
            EcrCommand ecrCommand = createRequest(this);
            EcrResult ecrResult = listener.handle(ecrCommand);
            return ResponseJsonMapper.toBytes(createResponse(ecrResult, this));
        } catch (ServiceException e) {
            PrivateResponse.PrivateResponseBuilder builder = PrivateResponse.newBuilder();
            // The fallback reply carries only the response code, with no card or transaction
            // fields.
            WithdrawalPrivateResponse.WithdrawalData.Builder paramsBuilder = WithdrawalPrivateResponse.WithdrawalData.newBuilder();
            paramsBuilder.withResponseCode("1000");
            builder.withParams(paramsBuilder.build());
            builder.withMethod(getMethod());
            builder.withStep(getStep());
            builder.withError(true);
            builder.withErrorDescription(e.getDescription());
            return ResponseJsonMapper.toBytes(builder.build());
        }
    }

    @Override
    public boolean isValid() {
        // Rejects a null or empty invoice number but accepts a blank one such as " "; params must
        // already be populated or this throws NullPointerException.
        return params.getInvoiceNumber() != null && !params.getInvoiceNumber().isEmpty();
    }

    @Override
    public EcrCommand createRequest(PrivateRequest privateRequest) throws ServiceException {
        // The argument is cast to VoidRequest2; any other PrivateRequest throws
        // ClassCastException, which buildRequest does not catch. The amount is optional: a null
        // string leaves the command amount null, otherwise parseAmount converts it.
        final Long amount = ((VoidRequest2) privateRequest).getParams().getAmount() != null ? parseAmount(((VoidRequest2) privateRequest).getParams().getAmount()) : null;
        final String invoiceNumber;
        // Repeats the isValid check so that a missing invoice becomes a ServiceException with a
        // readable message. buildRequest catches it and returns the error reply instead of sending
        // a void without a receipt number.
        if (((VoidRequest2) privateRequest).getParams().getInvoiceNumber() == null || ((VoidRequest2) privateRequest).getParams().getInvoiceNumber().isEmpty()) {
            throw new ServiceException("Поле InvoiceNumber не заполнено");
        } else invoiceNumber = ((VoidRequest2) privateRequest).getParams().getInvoiceNumber();
        EcrCommand.EcrCommandBuilder ecrCommandBuilder = EcrCommand.builder();
        ecrCommandBuilder.setAmount(amount);
        ecrCommandBuilder.setCurrency(980);
        ecrCommandBuilder.setOperation(TransactionType.VOID.code);
        // The invoice number is sent as the command's receipt number; currency 980 and the VOID
        // operation are fixed.
        ecrCommandBuilder.setReceiptNum(invoiceNumber);
        ecrCommandBuilder.setTransactionType(TransactionType.VOID);
        return ecrCommandBuilder.build();
    }

    @Override
    public PrivateResponse createResponse(EcrResult ecrResult, PrivateRequest privateRequest) {
        String error = "";
        boolean isError = false;
        // Any unsuccessful result sets the error flag and uses the terminal's getAriaErrMessage
        // text; success leaves an empty description.
        if (!ecrResult.isSuccess()) {
            error = ecrResult.getAriaErrMessage();
            isError = true;
        }
        PrivateResponse.PrivateResponseBuilder builder = PrivateResponse.newBuilder();
        WithdrawalPrivateResponse.WithdrawalData.Builder paramsBuilder = WithdrawalPrivateResponse.WithdrawalData.newBuilder();
        paramsBuilder.withAmount(ecrResult.getAmount());
        paramsBuilder.withApprovalCode(ecrResult.getApprovalCode());
        // The capture reference is always an empty string; every other field is copied from the
        // terminal result.
        paramsBuilder.withCaptureReference("");
        paramsBuilder.withCardExpiryDate(ecrResult.getExpDate());
        paramsBuilder.withCardHolderName(ecrResult.getCardHolderName());
        paramsBuilder.withInvoiceNumber(ecrResult.getInvoice());
        paramsBuilder.withMerchant(ecrResult.getMid());
        paramsBuilder.withReceipt(ecrResult.getReceipt());
        paramsBuilder.withResponseCode(ecrResult.getRespCode());
        paramsBuilder.withRrn(ecrResult.getRrn());
        paramsBuilder.withTerminalId(ecrResult.getTid());
        paramsBuilder.withPaymentSystem(ecrResult.getPaymentSystem());
        paramsBuilder.withIssuerName(ecrResult.getIssuerName());
        builder.withParams(paramsBuilder.build());
        // Method and step are taken from the request passed in, not from this object.
        builder.withMethod(privateRequest.getMethod());
        builder.withStep(privateRequest.getStep());
        builder.withError(isError);
        builder.withErrorDescription(error);

        return builder.build();
    }

    /**
     * JSON body of a void request, read and written through Gson by field name.
     */
    public static class VoidParams extends BaseModel {

        @Expose
        @SerializedName("invoiceNumber")
        public String invoiceNumber = null;

        @SerializedName("amount")
        public String amount = null;

        public VoidParams() {
            super(0);
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getInvoiceNumber() {
            return invoiceNumber;
        }

        public void setInvoiceNumber(String invoiceNumber) {
            this.invoiceNumber = invoiceNumber;
        }
    }

}
