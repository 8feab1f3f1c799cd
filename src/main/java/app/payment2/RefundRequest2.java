/*
 * Models a refund. A builder collects amount, currency, a transaction number and a token together
 * with the shared merchant and error fields, and build() passes it to the constructor, which
 * copies every value. toMessage maps them onto EcrCommand's builder, sending the transaction
 * number as the rrn along with amount, currency, operation code, merchant identifier and token.
 * Every value except the operation code can be replaced by a setter after construction, and
 * toMessage reads the current values. When no operation code is set, the REFUND transaction code
 * is used.
 */
package app.payment2;

import app.command.EcrCommand;
import app.receipt2.TransactionType;

/**
 * Запрос на возврат
 */
public class RefundRequest2 extends Request2 {

    /** Код операции */
    private int operationCode;
    /** Сумма транзакции */
    private Long amount;
    /** Валюта транзакции */
    private Integer currency;
    /** Номер транзакции, по которой запрашиваем данные */
    private String trxNumber;
    /** Токен */
    private String token;

    public RefundRequest2(RefundRequestBuilder<?, ?> b) {
        super(b);
        // Only an operationCode call on the builder overrides the REFUND default; operationCode(0)
        // keeps 0.
        this.operationCode = b.operationCodeSet ? b.operationCodeValue : defaultOperationCode();
        // amount, currency, trxNumber and token are boxed or reference types, so any left unset on
        // the builder arrive here as null.
        this.amount = b.amount;
        this.currency = b.currency;
        this.trxNumber = b.trxNumber;
        this.token = b.token;
    }

    /**
     * Дефолтный код операции
     */
    private static int defaultOperationCode() {
        return TransactionType.REFUND.getCode();
    }

    /**
     * Фабрика для создания билдера.
     */
    public static RefundRequestBuilder<?, ?> builder() {
        return new RefundRequestBuilderImpl();
    }

    /**
     * Конвертация Payment Request в EcrCommand
     */
    @Override
    public EcrCommand toMessage() {
        return EcrCommand.builder()
                .setAmount(getAmount())
                .setCurrency(getCurrency())
                .setOperation(getOperationCode())
                .setRrn(getTrxNumber())
                .setMerchantId(getMerchantId())
                .setToken(getToken())
                .build();
    }

    @Override
    public int getOperationCode() {
        return operationCode;
    }

    public void setCurrency(Integer currency) {
        this.currency = currency;
    }

    /**
     * Replaces the amount given at build time; the next toMessage call sends the new value.
     */
    public void setAmount(Long amount) {
        this.amount = amount;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTrxNumber(String trxNumber) {
        this.trxNumber = trxNumber;
    }

    /**
     * Получить сумму транзакции
     */
    public Long getAmount() {
        return amount;
    }

    /**
     * Получить код валюты
     */
    public Integer getCurrency() {
        return currency;
    }

    /**
     * Получить токен
     */
    public String getToken() {
        return token;
    }

    /**
     * Получить номер транзакции, по которой запрашиваем данные
     */
    public String getTrxNumber() {
        return trxNumber;
    }

    @Override
    public String toString() {
        // Includes every refund field but not the merchant or error fields held by Request2.
        return "RefundRequest(" +
                "operationCode=" + getOperationCode() +
                ", amount=" + getAmount() +
                ", currency=" + getCurrency() +
                ", trxNumber=" + getTrxNumber() +
                ", token=" + getToken() +
                ")";
    }

    /**
     * Билдер.
     */
    public static abstract class RefundRequestBuilder<C extends RefundRequest2, B extends RefundRequestBuilder<C, B>> extends RequestBuilder<C, B> {
        /**
         * Records that operationCode was called, since operationCodeValue alone would read 0
         * either way.
         */
        private boolean operationCodeSet;
        private int operationCodeValue;
        private Long amount;
        private Integer currency;
        private String trxNumber;
        private String token;

        public B operationCode(final int operationCode) {
            this.operationCodeValue = operationCode;
            operationCodeSet = true;
            return self();
        }

        public B currency(final Integer currency) {
            this.currency = currency;
            return self();
        }

        public B amount(final Long amount) {
            this.amount = amount;
            return self();
        }

        public B token(final String token) {
            this.token = token;
            return self();
        }

        public B trxNumber(final String trxNumber) {
            this.trxNumber = trxNumber;
            return self();
        }

        @Override
        abstract public C build();

        @Override
        protected abstract B self();

        @Override
        public String toString() {
            // Lists the raw builder fields; operationCodeValue shows 0 when unset, even though
            // build would apply the REFUND code.
            return "RefundRequest.RefundRequestBuilder(super=" + super.toString() +
                    ", operationCode$value=" + operationCodeValue +
                    ", amount=" + amount +
                    ", currency=" + currency +
                    ", trxNumber=" + trxNumber +
                    ", token=" + token + ")";
        }
    }

    /**
     * Concrete builder; self returns this so every chained setter, inherited or local, keeps this
     * builder type.
     */
    private static final class RefundRequestBuilderImpl extends RefundRequestBuilder<RefundRequest2, RefundRequestBuilderImpl> {

        @Override
        protected RefundRequestBuilderImpl self() {
            return this;
        }

        @Override
        public RefundRequest2 build() {
            return new RefundRequest2(this);
        }
    }

}
