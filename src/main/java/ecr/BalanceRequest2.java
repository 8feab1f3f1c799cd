/*
 * Handles a balance inquiry. buildRequest turns this request into an EcrCommand, passes it to the
 * cashbox listener, and maps the EcrResult into a PrivateResponse, which is serialized to JSON
 * bytes. If a ServiceException is raised anywhere in that chain, a fixed error reply is returned
 * instead, with response code "1000", the error flag set and the exception's description.
 */
package ecr;

import app.cashbox.protocol.ResponseJsonMapper;
import app.cashbox.protocol.ServiceException;

import app.command.EcrCommand;

import app.receipt2.TransactionType;

import app.cashbox2.CashboxCallbacks;

import com.sdk.common.entities.EcrResult;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

import payment.response.BalancePrivateResponse;
import payment.response.PrivateResponse;

import request.PrivateRequest;

public class BalanceRequest2 extends BaseEcrRequest {

    public BalanceRequest2() {
        super(0);
    }

    /**
     * Set through Gson or setMerchantId; it stays null unless supplied, and the command then
     * carries a null merchant id.
     */
    @Expose
    @SerializedName("merchantId")
    public String merchantId = null;


    @Override
    public byte[] buildRequest(final CashboxCallbacks.CashboxListener listener) {
        try {
            EcrCommand ecrCommand = createRequest(this);
            EcrResult ecrResult = listener.handle(ecrCommand);
            return ResponseJsonMapper.toBytes(createResponse(ecrResult, this));
        } catch (ServiceException e) {
            // The fallback reply has no balance fields; method and step still come from this
            // request so the caller can match it.
            PrivateResponse.PrivateResponseBuilder builder = PrivateResponse.newBuilder();
            BalancePrivateResponse.BalanceResponseParams.BalanceResponseParamsBuilder paramsBuilder = BalancePrivateResponse.BalanceResponseParams.newBuilder();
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
    public EcrCommand createRequest(PrivateRequest privateRequest) throws ServiceException {
        EcrCommand.EcrCommandBuilder ecrCommandBuilder = EcrCommand.builder();
        // The currency code 980 and the BALANCE operation are fixed. The privateRequest argument
        // is not read: the merchant id comes from this object.
        ecrCommandBuilder.setCurrency(980);
        ecrCommandBuilder.setOperation(TransactionType.BALANCE.code);
        ecrCommandBuilder.setTransactionType(TransactionType.BALANCE);
        ecrCommandBuilder.setMerchantId(getMerchantId());


        return ecrCommandBuilder.build();
    }

    @Override
    public PrivateResponse createResponse(EcrResult ecrResult, PrivateRequest privateRequest) {
        // Starts empty, so successful results send an empty error description rather than null.
        String error = "";
        boolean isError = false;
        if (!ecrResult.isSuccess()) {
            error = ecrResult.getAriaErrMessage();
            isError = true;
        }
        PrivateResponse.PrivateResponseBuilder builder = PrivateResponse.newBuilder();
        BalancePrivateResponse.BalanceResponseParams.BalanceResponseParamsBuilder paramsBuilder = BalancePrivateResponse.BalanceResponseParams.newBuilder();
        // The response code, amount as balance, transaction code as a string, and payment system
        // are copied from the terminal result.
        paramsBuilder.withResponseCode(ecrResult.getRespCode());
        paramsBuilder.withBalance(ecrResult.getAmount());
        paramsBuilder.withCode(String.valueOf(ecrResult.getTrxCode()));
        paramsBuilder.withPaymentSystem(ecrResult.getPaymentSystem());
        builder.withParams(paramsBuilder.build());
        // Method and step echo the incoming request so the reply pairs with it.
        builder.withMethod(privateRequest.getMethod());
        builder.withStep(privateRequest.getStep());
        builder.withError(isError);
        builder.withErrorDescription(error);

        return builder.build();
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantId() {
        return merchantId;
    }
}
