/*
 * Base for acquiring requests. It holds the merchant identifier and the error flag and description
 * shared by each request type, and defines the self-typed builder that each subclass builder
 * extends. A subclass constructor first passes its builder to this constructor, which copies the
 * shared fields, and then adds its own. Subclasses supply toMessage and getOperationCode.
 */
package app.payment2;

import app.command.EcrCommand;

/**
 * Базовый класс запросов на эквайринг
 */
public abstract class Request2 {

    /** Описание ошибки при обработке и выполнении запроса */
    private String errorDescription;
    /** Идентификатор мерчанта */
    private String merchantId;
    /**
     * Признак успешной / не успешной обработки запроса. true – обработка была не успешной
     */
    private boolean error;


    /**
     * Reads the builder's private fields directly, which nesting RequestBuilder inside this class
     * permits.
     */
    public Request2(RequestBuilder<?, ?> b) {
        this.errorDescription = b.errorDescription;
        this.merchantId = b.merchantId;
        this.error = b.error;
    }

    /**
     * Конвертация запроса в EcrCommand
     */
    public abstract EcrCommand toMessage();

    public abstract int getOperationCode();

    /* Далее методы для настройки полей, и другие вспомогательные методы */

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public boolean isError() {
        return error;
    }

    /**
     * Lists only the shared fields; the subclasses in this package override it without including
     * them.
     */
    @Override
    public String toString() {
        return "Request(" +
                "errorDescription=" + getErrorDescription() +
                ", merchantId=" + getMerchantId() +
                ", error=" + isError() +
                ")";
    }

    /**
     * Билдер.
     */
    public static abstract class RequestBuilder<C extends Request2, B extends RequestBuilder<C, B>> {
        private String errorDescription;
        private String merchantId;
        private boolean error;

        /**
         * Each setter returns self() rather than this, so a chain such as
         * merchantId(...).token(...) keeps the subclass builder type B and can reach subclass
         * setters.
         */
        public B errorDescription(final String errorDescription) {
            this.errorDescription = errorDescription;
            return self();
        }

        public B error(final boolean error) {
            this.error = error;
            return self();
        }

        public B merchantId(final String merchantId) {
            this.merchantId = merchantId;
            return self();
        }

        abstract public C build();

        /**
         * Implemented by each concrete builder as return this, giving the base setters a correctly
         * typed result without a cast.
         */
        protected abstract B self();

        @Override
        public String toString() {
            return "Request.RequestBuilder(" +
                    "errorDescription=" + errorDescription +
                    ", merchantId=" + merchantId +
                    ", error=" + error +
                    ")";
        }
    }
}
