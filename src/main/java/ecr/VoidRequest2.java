package ecr;

import app.cashbox.protocol.BaseModel;
import app.cashbox.protocol.ResponseJsonMapper;
import app.cashbox.protocol.ServiceException;

import app.command.EcrCommand;

import app.receipt2.TransactionType;

import app.cashbox2.CashboxCallbacks;

import com.sdk.common.entities.EcrResult;

import serialization.ExportName;
import serialization.Exposed;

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
            EcrResult ecrResult = listener.execute(ecrCommand);
            return ResponseJsonMapper.toBytes(createResponse(ecrResult, this));
        } catch (ServiceException e) {
            PrivateResponse.PrivateResponseBuilder builder = PrivateResponse.newBuilder();
            WithdrawalPrivateResponse.WithdrawalData.Builder paramsBuilder = WithdrawalPrivateResponse.WithdrawalData.newBuilder();
            paramsBuilder.setResponseCode("1000");
            builder.setParams(paramsBuilder.build());
            builder.setMethod(getMethod());
            builder.setStep(getStep());
            builder.setError(true);
            builder.setErrorDescription(e.getDescription());
            return ResponseJsonMapper.toBytes(builder.build());
        }
    }

    @Override
    public boolean isValid() {
        return params.getInvoiceNumber() != null && !params.getInvoiceNumber().isEmpty();
    }

    @Override
    public EcrCommand createRequest(PrivateRequest privateRequest) throws ServiceException {
        final Long amount = ((VoidRequest2) privateRequest).getParams().getAmount() != null ? parseAmount(((VoidRequest2) privateRequest).getParams().getAmount()) : null;
        final String invoiceNumber;
        if (((VoidRequest2) privateRequest).getParams().getInvoiceNumber() == null || ((VoidRequest2) privateRequest).getParams().getInvoiceNumber().isEmpty()) {
            throw new ServiceException("Поле InvoiceNumber не заполнено");
        } else invoiceNumber = ((VoidRequest2) privateRequest).getParams().getInvoiceNumber();
        EcrCommand.EcrCommandBuilder ecrCommandBuilder = new EcrCommand.EcrCommandBuilderImpl();
        ecrCommandBuilder.setAmount(amount);
        ecrCommandBuilder.setOperation(980);
        ecrCommandBuilder.setInvoice(invoiceNumber);
        ecrCommandBuilder.transactionCode(TransactionType.VOID.getCode());
        return ecrCommandBuilder.build();
    }

    @Override
    public PrivateResponse createResponse(EcrResult ecrResult, PrivateRequest privateRequest) {
        String error = "";
        boolean isError = false;
        if (!ecrResult.isSuccess()) {
            error = ecrResult.getAriaErrMessage();
            isError = true;
        }
        PrivateResponse.PrivateResponseBuilder builder = PrivateResponse.newBuilder();
        WithdrawalPrivateResponse.WithdrawalData.Builder paramsBuilder = WithdrawalPrivateResponse.WithdrawalData.newBuilder();
        paramsBuilder.setAmount(ecrResult.getAmount());
        paramsBuilder.setApprovalCode(ecrResult.getApprovalCode());
        paramsBuilder.setCaptureReference("");
        paramsBuilder.setCardExpiryDate(ecrResult.getExpDate());
        paramsBuilder.setCardHolderName(ecrResult.getCardHolderName());
        paramsBuilder.setInvoiceNumber(ecrResult.getInvoice());
        paramsBuilder.setMerchant(ecrResult.getMid());
        paramsBuilder.setReceipt(ecrResult.getReceipt());
        paramsBuilder.setResponseCode(ecrResult.getRespCode());
        paramsBuilder.setRrn(ecrResult.getRrn());
        paramsBuilder.setTerminalId(ecrResult.getTid());
        paramsBuilder.setPaymentSystem(ecrResult.getPaymentSystem());
        paramsBuilder.setIssuerName(ecrResult.getIssuerName());
        builder.setParams(paramsBuilder.build());
        builder.setMethod(privateRequest.getMethod());
        builder.setStep(privateRequest.getStep());
        builder.setError(isError);
        builder.setErrorDescription(error);

        return builder.build();
    }

    public static class VoidParams extends BaseModel {

        @Exposed
        @ExportName("invoiceNumber")
        public String invoiceNumber = null;

        @ExportName("amount")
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
