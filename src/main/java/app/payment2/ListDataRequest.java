/*
 * Models a data-list request. The builder collects an optional operation code plus the shared
 * merchant and error fields, and build() constructs the request. toMessage sends only the
 * operation code and merchant identifier into an EcrCommand. Without an explicit code the
 * DATA_LIST transaction code is used.
 */
package app.payment2;

import app.command.EcrCommand;
import app.receipt2.TransactionType;

/**
 * Запрос списка данных
 */
public class ListDataRequest extends Request2 {
    /** Коды операций запроса списка данных */
    public static final int CODE_201 = 201;

    /**
     * Like CODE_201, these are plain numbers a caller may pass to operationCode; no code in this
     * class reads them itself.
     */
    public static final int CODE_202 = 202;

    public static final int CODE_203 = 203;

    /** Код операции */
    private int operationCode;

    public ListDataRequest(ListDataRequestBuilder<?, ?> b) {
        super(b);
        // Takes the builder's value only when operationCode was called, so an explicit 0 survives
        // and an untouched builder yields the DATA_LIST code.
        this.operationCode = b.operationCodeSet ? b.operationCodeValue : defaultOperationCode();
    }

    /**
     * Дефолтный код операции
     */
    private static int defaultOperationCode() {
        return TransactionType.DATA_LIST.getCode();
    }

    /**
     * Фабрика для создания билдера.
     */
    public static ListDataRequestBuilder<?, ?> builder() {
        return new ListDataRequestBuilderImpl();
    }

    /**
     * Конвертация Payment Request в EcrCommand
     */
    @Override
    public EcrCommand toMessage() {
        // No token, amount or currency is set here; the command carries just the operation and the
        // merchant identifier.
        return EcrCommand.builder()
                .setOperation(getOperationCode())
                .setMerchantId(getMerchantId())
                .build();
    }

    @Override
    public int getOperationCode() {
        return operationCode;
    }

    @Override
    public String toString() {
        return "ListDataRequest(" +
                "operationCode=" + getOperationCode() +
                ")";
    }

    /**
     * Билдер.
     */
    public static abstract class ListDataRequestBuilder<C extends ListDataRequest, B extends ListDataRequestBuilder<C, B>> extends RequestBuilder<C, B> {
        /**
         * Records whether operationCode ran, since operationCodeValue alone cannot distinguish an
         * explicit zero from the unset default.
         */
        private boolean operationCodeSet;
        private int operationCodeValue;


        public B operationCode(final int operationCode) {
            this.operationCodeValue = operationCode;
            operationCodeSet = true;
            return self();
        }

        @Override
        abstract public C build();

        @Override
        protected abstract B self();

        @Override
        public String toString() {
            return "ListDataRequest.ListDataRequestBuilder(super=" + super.toString() +
                    ", operationCode$value=" + operationCodeValue + ")";
        }
    }

    private static final class ListDataRequestBuilderImpl extends ListDataRequestBuilder<ListDataRequest, ListDataRequestBuilderImpl> {

        @Override
        protected ListDataRequestBuilderImpl self() {
            return this;
        }

        @Override
        public ListDataRequest build() {
            return new ListDataRequest(this);
        }
    }

}
