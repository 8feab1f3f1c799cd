/*
 * Models a log retrieval request. The builder gathers an optional operation code and token along
 * with the shared merchant and error fields, and build() hands itself to the constructor.
 * toMessage passes operation code, token and merchant identifier to EcrCommand's builder. When no
 * code was set, the LOG transaction code applies.
 */
package app.payment2;

import app.command.EcrCommand;
import app.receipt2.TransactionType;

/**
 * Запрос на снятие лога
 */
public class LogRequest2 extends Request2 {

    /** Код операции */
    private int operationCode;
    /** Токен */
    private String token;

    public LogRequest2(LogRequestBuilder<?, ?> b) {
        super(b);
        // An explicit operationCode(0) is kept as 0; only a builder on which operationCode was
        // never called takes the LOG default.
        this.operationCode = b.operationCodeSet ? b.operationCodeValue : defaultOperationCode();
        this.token = b.token;
    }

    /**
     * Дефолтный код операции
     */
    private static int defaultOperationCode() {
        return TransactionType.LOG.getCode();
    }

    /**
     * Фабрика для создания билдера.
     */
    public static LogRequestBuilder<?, ?> builder() {
        return new LogRequestBuilderImpl();
    }

    /**
     * Конвертация Payment Request в EcrCommand
     */
    @Override
    public EcrCommand toMessage() {
        return EcrCommand.builder()
                .setOperation(getOperationCode())
                .setToken(getToken())
                .setMerchantId(getMerchantId())
                .build();
    }

    @Override
    public int getOperationCode() {
        return operationCode;
    }

    /**
     * Changing the token after build affects the next toMessage call, because toMessage reads the
     * field each time.
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Получить токен
     */
    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "LogRequest(" +
                "operationCode=" + getOperationCode() +
                ", token=" + getToken() +
                ")";
    }

    /**
     * Билдер.
     */
    public static abstract class LogRequestBuilder<C extends LogRequest2, B extends LogRequestBuilder<C, B>> extends RequestBuilder<C, B> {
        /**
         * Marks that operationCode was called, separating an explicit zero from the int default.
         */
        private boolean operationCodeSet;
        private int operationCodeValue;
        private String token;

        public B operationCode(final int operationCode) {
            this.operationCodeValue = operationCode;
            operationCodeSet = true;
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
            // Shows operationCodeValue as stored, so an unset builder prints 0 instead of the LOG
            // code the request would get.
            return "LogRequest.LogRequestBuilder(super=" + super.toString() +
                    ", operationCode$value=" + operationCodeValue +
                    ", token=" + token + ")";
        }
    }

    /**
     * Concrete builder whose self returns this, letting chained calls from RequestBuilder keep the
     * LogRequestBuilderImpl type.
     */
    private static final class LogRequestBuilderImpl extends LogRequestBuilder<LogRequest2, LogRequestBuilderImpl> {

        @Override
        protected LogRequestBuilderImpl self() {
            return this;
        }

        @Override
        public LogRequest2 build() {
            return new LogRequest2(this);
        }
    }
}
