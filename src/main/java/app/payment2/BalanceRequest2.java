/*
 * Models a balance inquiry and turns it into an EcrCommand. A caller gets a builder from builder()
 * and chains the shared merchant and error settings with the balance-specific operation code,
 * currency and token. build() passes the builder to the constructor, which copies each value.
 * toMessage then hands currency, operation code, merchant identifier and token to EcrCommand's
 * builder. Currency and token stay mutable through setters after construction, so toMessage sends
 * their latest values.
 */
package app.payment2;

import app.command.EcrCommand;
import app.receipt2.TransactionType;

/**
 * Запрос на взятие баланса
 */
public class BalanceRequest2 extends Request2 {

    /** Код операции */
    private int operationCode;
    /** Валюта транзакции */
    private Integer currency;
    /** Токен */
    private String token;

    public BalanceRequest2(BalanceRequestBuilder<?, ?> b) {
        super(b);
        // The flag, not the value, decides the default: operationCode(0) keeps 0, while a builder
        // on which operationCode was never called falls back to the BALANCE code from
        // defaultOperationCode.
        this.operationCode = b.operationCodeSet ? b.operationCodeValue : defaultOperationCode();
        this.currency = b.currency;
        this.token = b.token;
    }

    /**
     * Дефолтный код операции
     */
    public static int defaultOperationCode() {
        return TransactionType.BALANCE.getCode();
    }

    /**
     * Фабрика для создания билдера.
     */
    public static BalanceRequestBuilder<?, ?> builder() {
        return new BalanceRequestBuilderImpl();
    }

    /**
     * Конвертация Payment Request в EcrCommand
     */
    @Override
    public EcrCommand toMessage() {
        return EcrCommand.builder()
                         .setCurrency(getCurrency())
                         .setOperation(getOperationCode())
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

    public void setToken(String token) {
        this.token = token;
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

    @Override
    public String toString() {
        return "BalanceRequest(" +
                "operationCode=" + getOperationCode() +
                ", currency=" + getCurrency() +
                ", token=" + getToken() +
                ")";
    }

    /**
     * Билдер.
     */
    public static abstract class BalanceRequestBuilder<C extends BalanceRequest2, B extends BalanceRequestBuilder<C, B>> extends RequestBuilder<C, B> {
        /**
         * Set by operationCode so the constructor can tell an explicit value from the int field's
         * default of zero.
         */
        private boolean operationCodeSet;
        private int operationCodeValue;
        private Integer currency;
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
            // Prints the raw operation code value, which reads 0 when operationCode was never
            // called, not the default the built request would use.
            return "BalanceRequest.BalanceRequestBuilder(super=" + super.toString() +
                    ", operationCode$value=" + operationCodeValue +
                    ", currency=" + currency +
                    ", token=" + token + ")";
        }
    }

    /**
     * The only concrete builder; its self returns this, so chained setters from both
     * RequestBuilder and this class return the same builder type.
     */
    private static final class BalanceRequestBuilderImpl extends BalanceRequestBuilder<BalanceRequest2, BalanceRequestBuilderImpl> {

        @Override
        protected BalanceRequestBuilderImpl self() {
            return this;
        }

        @Override
        public BalanceRequest2 build() {
            return new BalanceRequest2(this);
        }
    }

}
