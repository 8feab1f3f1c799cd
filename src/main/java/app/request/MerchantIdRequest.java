package app.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.cashbox.protocol.BaseModel;
import app.cashbox.protocol.ResponseJsonMapper;
import app.cashbox.protocol.ServiceException;
import app.cashbox2.CashboxCallbacks;
import app.command.EcrCommand;
import app.receipt2.TransactionType;
import com.sdk.common.entities.EcrResult;
import ecr.BaseEcrRequest;
import payment.response.PrivateResponse;
import payment.response.ReceiptResponse;
import request.PrivateRequest;

/**
 * Report request of the ECR channel that names only the merchant ("VerifyCopy": the copy of the
 * report). The terminal answers with the receipt text and the response code.
 */
public class MerchantIdRequest extends BaseEcrRequest<MerchantIdRequest.MerchantIdParams> {

    public MerchantIdRequest() {
        super(0);
    }

    /**
     * The transaction the request is sent as.
     */
    protected TransactionType getTransactionType() {
        return TransactionType.REPORT;
    }

    @Override
    public byte[] buildRequest(CashboxCallbacks.CashboxListener listener) {
        try {
            EcrResult result = listener.handle(createRequest(this));
            return ResponseJsonMapper.toBytes(createResponse(result, this));
        } catch (ServiceException e) {
            return ResponseJsonMapper.toBytes(PrivateResponse.newBuilder()
                    .withParams(ReceiptResponse.ReceiptData.newBuilder().withResponseCode("1000").build())
                    .withMethod(getMethod())
                    .withStep(getStep())
                    .withError(true)
                    .withErrorDescription(e.getDescription())
                    .build());
        }
    }

    @Override
    public EcrCommand createRequest(PrivateRequest request) throws ServiceException {
        MerchantIdParams requestParams = ((MerchantIdRequest) request).getParams();
        return EcrCommand.builder()
                .setMerchantId(requestParams != null ? requestParams.merchantId : null)
                .setTransactionType(getTransactionType())
                .build();
    }

    @Override
    public PrivateResponse createResponse(EcrResult ecrResult, PrivateRequest request) {
        return PrivateResponse.newBuilder()
                .withParams(ReceiptResponse.ReceiptData.newBuilder()
                        .withReceipt(ecrResult.getReceipt())
                        .withResponseCode(ecrResult.getRespCode())
                        .withPaymentSystem(ecrResult.getPaymentSystem())
                        .build())
                .withMethod(request.getMethod())
                .withStep(request.getStep())
                .withError(!ecrResult.isSuccess())
                .withErrorDescription(ecrResult.isSuccess() ? "" : ecrResult.getAriaErrMessage())
                .build();
    }

    public static class MerchantIdParams extends BaseModel {
        @Expose
        @SerializedName("merchantId")
        public String merchantId = null;

        public MerchantIdParams() {
            super(0);
        }
    }
}
