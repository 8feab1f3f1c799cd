/*
 * Holds ECR command parameters and builds them through a self-typed builder. Each setter on
 * EcrCommandBuilder records one value and returns self(). build() on the private
 * EcrCommandBuilderImpl then passes the whole builder to the EcrCommand constructor, which copies
 * every field across. Lombok generates getters and toString for the command but no setters, so
 * values are fixed through the builder before build() is called.
 */
package app.command;

import java.util.List;

import app.receipt2.TransactionType;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
public class EcrCommand {

    private Long amount;
    private Integer currency;
    private int operation;
    private String receiptNum;
    private String rrn;
    private String merchantId;
    private String mid;
    /**
     * Filled from the builder's localLogic flag, the one field whose name differs between the
     * command and its builder.
     */
    private boolean isLocalLogic;
    /**
     * The builder's list reference is stored as passed, so later changes made to that list show
     * through this command.
     */
    private List<String> commandsOfLocalLogic;
    private Integer ecrParam;
    private String trn;
    private String token;
    private String origTrn;
    private TransactionType transactionType;

    /**
     * Reads the builder's private fields directly, which the nested class allows. A field never
     * set keeps its default: null for objects, 0 for operation and false for the local-logic flag.
     */
    public EcrCommand(EcrCommandBuilder<?, ?> b) {
        this.amount = b.amount;
        this.currency = b.currency;
        this.operation = b.operation;
        this.receiptNum = b.receiptNum;
        this.rrn = b.rrn;
        this.merchantId = b.merchantId;
        this.mid = b.mid;
        this.isLocalLogic = b.localLogic;
        this.commandsOfLocalLogic = b.commandsOfLocalLogic;
        this.ecrParam = b.ecrParam;
        this.trn = b.trn;
        this.token = b.token;
        this.origTrn = b.origTrn;
        this.transactionType = b.transactionType;
    }

    /**
     * Hands out the private implementation behind a wildcard type, so callers chain setters and
     * finish with build(), which yields a plain EcrCommand.
     */
    public static EcrCommandBuilder<?, ?> builder() {
        return new EcrCommandBuilderImpl();
    }

    /**
     * C is the type built and B the builder's own type, so every setter can return B and a chain
     * keeps the most specific builder type when the builder is subclassed.
     */
    public static abstract class EcrCommandBuilder<C extends EcrCommand, B extends EcrCommandBuilder<C, B>> {
        private Long amount;
        private Integer currency;
        private int operation;
        private String receiptNum;
        private String rrn;
        private String merchantId;
        private String mid;
        private boolean localLogic;
        private List<String> commandsOfLocalLogic;
        private Integer ecrParam;
        private String trn;
        private String token;
        private String origTrn;
        private TransactionType transactionType;

        public B setReceiptNum(String receiptNum) {
            this.receiptNum = receiptNum;
            return self();
        }

        public B setRrn(String rrn) {
            this.rrn = rrn;
            return self();
        }

        public B setToken(String token) {
            this.token = token;
            return self();
        }

        public B setTrn(String trn) {
            this.trn = trn;
            return self();
        }

        public B setOperation(int operation) {
            this.operation = operation;
            return self();
        }

        public B setCurrency(Integer currency) {
            this.currency = currency;
            return self();
        }

        public B setAmount(Long amount) {
            this.amount = amount;
            return self();
        }

        public B setMerchantId(String merchantId) {
            this.merchantId = merchantId;
            return self();
        }

        public B setCommandsOfLocalLogic(List<String> commandsOfLocalLogic) {
            this.commandsOfLocalLogic = commandsOfLocalLogic;
            return self();
        }

        public B setTransactionType(TransactionType transactionType) {
            this.transactionType = transactionType;
            return self();
        }

        /**
         * Each concrete builder returns itself here, and every setter relies on this for chaining.
         */
        protected abstract B self();

        public abstract C build();

        /**
         * Prints every pending value, labelling localLogic as isLocalLogic to match the command's
         * field name.
         */
        @Override
        public String toString() {
            return "EcrCommand.EcrCommandBuilder(amount=" + this.amount + ", currency=" + this.currency + ", operation=" + this.operation + ", receiptNum=" + this.receiptNum + ", rrn=" + this.rrn + ", merchantId=" + this.merchantId + ", mid=" + this.mid + ", isLocalLogic=" + this.localLogic + ", commandsOfLocalLogic=" + this.commandsOfLocalLogic + ", ecrParam=" + this.ecrParam + ", trn=" + this.trn + ", token=" + this.token + ", origTrn=" + this.origTrn + ", transactionType=" + this.transactionType + ")";
        }

        public B setLocalLogic(boolean isLocalLogic) {
            this.localLogic = isLocalLogic;
            return self();
        }

        public B setEcrParam(Integer ecrParam) {
            this.ecrParam = ecrParam;
            return self();
        }

        public B setMid(String mid) {
            this.mid = mid;
            return self();
        }

        public B setOrigTrn(String origTrn) {
            this.origTrn = origTrn;
            return self();
        }

        public EcrCommandBuilder() {
        }
    }

    /**
     * self() returns this, and build() hands this same builder to the constructor. Calling build()
     * twice therefore gives two commands with equal values and the same list reference.
     */
    private static final class EcrCommandBuilderImpl extends EcrCommandBuilder<EcrCommand, EcrCommandBuilderImpl> {

        private EcrCommandBuilderImpl() {
        }

        @Override
        protected EcrCommandBuilderImpl self() {
            return this;
        }

        @Override
        public EcrCommand build() {
            return new EcrCommand(this);
        }
    }
}
