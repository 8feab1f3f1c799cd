/*
 * Models a bank card read request that carries a list of local-logic commands. The builder
 * collects an optional operation code and the command list plus the shared merchant and error
 * fields, and build() passes it to the constructor. toMessage builds an EcrCommand from a literal
 * zero amount, currency and operation, sets the local-logic flag and attaches the command list.
 * The stored operation code is exposed only through getOperationCode and toString.
 */
package app.payment2;

import app.command.EcrCommand;
import app.receipt2.TransactionType;
import java.util.List;

/**
 * Запрос на чтение банковской карты
 */
public class ReadCardBankRequest extends Request2 {

    /** Код операции */
    private int operationCode;
    /**
     * Holds the list reference exactly as given by the builder or setter, so later changes to that
     * list show up here and in toMessage.
     */
    private List<String> commandsOfLocalLogic;

    public ReadCardBankRequest(ReadCardBankRequestBuilder<?, ?> b) {
        super(b);
        // Falls back to the READ_CARD_BANK code only when operationCode was never called on the
        // builder.
        this.operationCode = b.operationCodeSet ? b.operationCodeValue : defaultOperationCode();
        this.commandsOfLocalLogic = b.commandsOfLocalLogic;
    }

    /**
     * Дефолтный код операции
     */
    private static int defaultOperationCode() {
        return TransactionType.READ_CARD_BANK.getCode();
    }

    /**
     * Фабрика для создания билдера.
     */
    public static ReadCardBankRequestBuilder<?, ?> builder() {
        return new ReadCardBankRequestBuilderImpl();
    }

    /**
     * Конвертация Payment Request в EcrCommand
     */
    @Override
    public EcrCommand toMessage() {
        // Merchant identifier and token are not set on this command; amount 0L, currency 0 and
        // operation 0 are fixed whatever the request's fields hold.
        return EcrCommand.builder()
                .setAmount(0L)
                .setCurrency(0)
                .setOperation(0)
                .setLocalLogic(true)
                .setCommandsOfLocalLogic(getCommandsOfLocalLogic())
                .build();
    }

    @Override
    public int getOperationCode() {
        return operationCode;
    }

    public void setCommandsOfLocalLogic(List<String> commandsOfLocalLogic) {
        this.commandsOfLocalLogic = commandsOfLocalLogic;
    }

    public List<String> getCommandsOfLocalLogic() {
        return commandsOfLocalLogic;
    }

    @Override
    public String toString() {
        return "ReadCardBankRequest(" +
                "operationCode=" + getOperationCode() +
                ", commandsOfLocalLogic=" + getCommandsOfLocalLogic() +
                ")";
    }

    public static abstract class ReadCardBankRequestBuilder<C extends ReadCardBankRequest, B extends ReadCardBankRequestBuilder<C, B>>
            extends RequestBuilder<C, B> {
        /**
         * Tracks whether operationCode ran, since an int field cannot mark absence.
         */
        private boolean operationCodeSet;
        private int operationCodeValue;
        private List<String> commandsOfLocalLogic;

        public B operationCode(final int operationCode) {
            this.operationCodeValue = operationCode;
            operationCodeSet = true;
            return self();
        }

        public B commandsOfLocalLogic(final List<String> commandsOfLocalLogic) {
            this.commandsOfLocalLogic = commandsOfLocalLogic;
            return self();
        }

        @Override
        abstract public C build();

        @Override
        protected abstract B self();

        @Override
        public String toString() {
            return "ReadCardBankRequest.ReadCardBankRequestBuilder(" +
                    "super=" + super.toString() +
                    ", operationCode$value=" + operationCodeValue +
                    ", commandsOfLocalLogic=" + commandsOfLocalLogic +
                    ")";
        }
    }

    /**
     * Concrete builder; self returns this so chained calls keep this builder's type.
     */
    private static final class ReadCardBankRequestBuilderImpl extends
            ReadCardBankRequestBuilder<ReadCardBankRequest, ReadCardBankRequestBuilderImpl> {

        @Override
        protected ReadCardBankRequestBuilderImpl self() {
            return this;
        }

        @Override
        public ReadCardBankRequest build() {
            return new ReadCardBankRequest(this);
        }
    }
}
