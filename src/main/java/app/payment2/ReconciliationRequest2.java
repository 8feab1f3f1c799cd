/*
 * Models a totals reconciliation request. A builder from builder() collects an optional operation
 * code, the ecr_param value and a token, plus the shared merchant and error fields. build() runs
 * the constructor, which copies them. toMessage feeds operation code, merchant identifier,
 * ecrParam and token into EcrCommand's builder, and setters can still change ecrParam and token
 * before that call. Without an explicit code the RECONCILIATION transaction code is used.
 */
package app.payment2;

import app.command.EcrCommand;
import app.receipt2.TransactionType;

/**
 * Запрос на сверку итогов
 */
public class ReconciliationRequest2 extends Request2 {

    /** Код операции */
    private int operationCode;
    /** Параметр ecr_param */
    private Integer ecrParam;
    /** Токен */
    private String token;

    public ReconciliationRequest2(ReconciliationRequestBuilder<?, ?> b) {
        super(b);
        // The operationCodeSet flag decides: operationCode(0) keeps 0, and no call at all takes
        // the RECONCILIATION code.
        this.operationCode = b.operationCodeSet ? b.operationCodeValue : defaultOperationCode();
        this.ecrParam = b.ecrParam;
        this.token = b.token;
    }

    /**
     * Дефолтный код операции
     */
    private static int defaultOperationCode() {
        return TransactionType.RECONCILIATION.getCode();
    }

    /**
     * Фабрика для создания билдера.
     */
    public static ReconciliationRequestBuilder<?, ?> builder() {
        return new ReconciliationRequestBuilderImpl();
    }

    /**
     * Конвертация Payment Request в EcrCommand
     */
    @Override
    public EcrCommand toMessage() {
        return EcrCommand.builder()
                .setOperation(getOperationCode())
                .setMerchantId(getMerchantId())
                .setEcrParam(getEcrParam())
                .setToken(getToken())
                .build();
    }

    @Override
    public int getOperationCode() {
        return operationCode;
    }

    /**
     * Replaces the value given at build time; toMessage reads it on each call.
     */
    public void setEcrParam(Integer ecrParam) {
        this.ecrParam = ecrParam;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /** Получить параметр ecr_param */
    public Integer getEcrParam() {
        return ecrParam;
    }

    /** Получить токен */
    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "ReconciliationRequest(" +
                "operationCode=" + getOperationCode() +
                ", ecrParam=" + getEcrParam() +
                ", token=" + getToken() +
                ")";
    }

    /**
     * Билдер.
     */
    public static abstract class ReconciliationRequestBuilder<C extends ReconciliationRequest2,
            B extends ReconciliationRequestBuilder<C, B>> extends RequestBuilder<C, B> {
        /**
         * Set by operationCode so an explicit zero can be told apart from the int default.
         */
        private boolean operationCodeSet;
        private int operationCodeValue;
        private Integer ecrParam;
        private String token;

        public B operationCode(final int operationCode) {
            this.operationCodeValue = operationCode;
            operationCodeSet = true;
            return self();
        }

        public B ecrParam(final Integer ecrParam) {
            this.ecrParam = ecrParam;
            return self();
        }

        public B token(final String token) {
            this.token = token;
            return self();
        }

        @Override
        abstract public C build();

        @Override
        protected abstract B self();

        @Override
        public String toString() {
            // Prints the raw operationCodeValue, which is 0 before operationCode is called rather
            // than the default the request would take.
            return "ReconciliationRequest.ReconciliationRequestBuilder(super=" + super.toString() +
                    ", operationCode$value=" + operationCodeValue +
                    ", ecrParam=" + ecrParam +
                    ", token=" + token +
                    ")";
        }
    }

    /**
     * Concrete builder; self returns this so setters inherited from RequestBuilder return this
     * builder type for further chaining.
     */
    private static final class ReconciliationRequestBuilderImpl
            extends ReconciliationRequestBuilder<ReconciliationRequest2, ReconciliationRequestBuilderImpl> {

        @Override
        protected ReconciliationRequestBuilderImpl self() {
            return this;
        }

        @Override
        public ReconciliationRequest2 build() {
            return new ReconciliationRequest2(this);
        }
    }
}
