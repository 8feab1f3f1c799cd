package ecr;

import app.cashbox.protocol.ResponseJsonMapper;
import app.cashbox.protocol.ServiceException;

import app.command.EcrCommand;

import app.receipt2.TransactionType;

import app.cashbox2.CashboxCallbacks;

import com.sdk.common.entities.EcrResult;

import serialization.ExportName;
import serialization.Exposed;

import payment.response.BalancePrivateResponse;
import payment.response.PrivateResponse;

import request.PrivateRequest;

public class BalanceRequest2 extends BaseEcrRequest {

    public BalanceRequest2() {
        super(0);
    }

    @Exposed
    @ExportName("merchantId")
    public String merchantId = null;


    @Override
    public byte[] buildRequest(final CashboxCallbacks.CashboxListener listener) {
        try {
            EcrCommand ecrCommand = createRequest(this);
            EcrResult ecrResult = listener.execute(ecrCommand);
            return ResponseJsonMapper.toBytes(createResponse(ecrResult, this));
        } catch (ServiceException e) {
            PrivateResponse.PrivateResponseBuilder builder = PrivateResponse.newBuilder();
            BalancePrivateResponse.BalanceResponseParams.BalanceResponseParamsBuilder paramsBuilder = BalancePrivateResponse.BalanceResponseParams.newBuilder();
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
    public EcrCommand createRequest(PrivateRequest privateRequest) throws ServiceException {
        EcrCommand.EcrCommandBuilder ecrCommandBuilder = new EcrCommand.EcrCommandBuilderImpl();
        ecrCommandBuilder.setOperation(980);
        ecrCommandBuilder.transactionCode(TransactionType.BALANCE.getCode());
        ecrCommandBuilder.setMerchantId(getMerchantId());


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
        BalancePrivateResponse.BalanceResponseParams.BalanceResponseParamsBuilder paramsBuilder = BalancePrivateResponse.BalanceResponseParams.newBuilder();
        paramsBuilder.setResponseCode(ecrResult.getRespCode());
        paramsBuilder.setBalance(ecrResult.getAmount());
        paramsBuilder.setCode(String.valueOf(ecrResult.getTrxCode()));
        paramsBuilder.setPaymentSystem(ecrResult.getPaymentSystem());
        builder.setParams(paramsBuilder.build());
        builder.setMethod(privateRequest.getMethod());
        builder.setStep(privateRequest.getStep());
        builder.setError(isError);
        builder.setErrorDescription(error);

        return builder.build();
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantId() {
        return merchantId;
    }
}
