/*
 * Models a report printing request. The builder gathers an optional operation code, a token and a
 * command mode along with the shared merchant and error fields, and build() hands it to the
 * constructor. toMessage sends operation code, merchant identifier, token and the command mode as
 * ecrParam to EcrCommand's builder. Without an explicit code the REPORT transaction code is used.
 */
package app.payment2;

import app.command.EcrCommand;
import app.receipt2.TransactionType;

/**
 * Запрос на печать отчёта
 */
public class ReportRequest2 extends Request2 {

    /** Код операции */
    private int operationCode;
    /** Токен */
    private String token;
    /** Режим команды, передаётся как ecr_param */
    private int commandMode;

    public ReportRequest2(ReportRequestBuilder<?, ?> b) {
        super(b);
        // Takes the builder's code only if operationCode was called, so 0 can be set explicitly.
        this.operationCode = b.operationCodeSet ? b.operationCodeValue : defaultOperationCode();
        this.token = b.token;
        // commandMode is a primitive int, so a builder on which commandMode was never called
        // yields 0, and toMessage then sends 0 as ecrParam.
        this.commandMode = b.commandMode;
    }

    /**
     * Дефолтный код операции
     */
    private static int defaultOperationCode() {
        return TransactionType.REPORT.getCode();
    }

    /**
     * Фабрика для создания билдера.
     */
    public static ReportRequestBuilder<?, ?> builder() {
        return new ReportRequestBuilderImpl();
    }

    /**
     * Конвертация Payment Request в EcrCommand
     */
    @Override
    public EcrCommand toMessage() {
        return EcrCommand.builder()
                .setOperation(getOperationCode())
                .setMerchantId(getMerchantId())
                .setToken(getToken())
                .setEcrParam(getCommandMode())
                .build();
    }

    @Override
    public int getOperationCode() {
        return operationCode;
    }

    public void setCommandMode(int commandMode) {
        this.commandMode = commandMode;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Получить ecr_param в виде int.
     */
    public int getCommandMode() {
        return commandMode;
    }

    /** Получить токен */
    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "ReportRequest(" +
                "operationCode=" + getOperationCode() +
                ", token=" + getToken() +
                ", commandMode=" + getCommandMode() +
                ")";
    }

    /**
     * Билдер.
     */
    public static abstract class ReportRequestBuilder<C extends ReportRequest2, B extends ReportRequestBuilder<C, B>> extends RequestBuilder<C, B> {
        /**
         * Marks that operationCode ran, separating an explicit zero from an untouched int field.
         */
        private boolean operationCodeSet;
        private int operationCodeValue;
        private String token;
        private int commandMode;

        public B operationCode(final int operationCode) {
            this.operationCodeValue = operationCode;
            operationCodeSet = true;
            return self();
        }

        public B token(final String token) {
            this.token = token;
            return self();
        }

        public B commandMode(final int commandMode) {
            this.commandMode = commandMode;
            return self();
        }

        @Override
        abstract public C build();

        @Override
        protected abstract B self();

        @Override
        public String toString() {
            // operationCodeValue prints 0 when unset, not the REPORT code that build would apply.
            return "ReportRequest.ReportRequestBuilder(super=" + super.toString() +
                    ", operationCode$value=" + operationCodeValue +
                    ", token=" + token +
                    ", commandMode=" + commandMode +
                    ")";
        }
    }

    /**
     * Concrete builder; self returns this so chained calls keep this builder's type.
     */
    private static final class ReportRequestBuilderImpl extends ReportRequestBuilder<ReportRequest2, ReportRequestBuilderImpl> {

        @Override
        protected ReportRequestBuilderImpl self() {
            return this;
        }

        @Override
        public ReportRequest2 build() {
            return new ReportRequest2(this);
        }
    }

}
