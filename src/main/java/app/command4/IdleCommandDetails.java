package app.command4;

import com.sdk.common.entities.Option;
import lombok.Getter;
import lombok.Setter;
import serialization.Exposed;
import serialization.ExportName;

import java.util.List;

/**
 * Holds a form id, options and the ECR_* values. Every field is public and mutable, and each is
 * exported under its ExportName key.
 */
public class IdleCommandDetails extends BaseCommandDetails {

    /**
     * Copy constructor. The Strings are immutable, but options is assigned by reference, so the
     * copy and the original share one list.
     */
    public IdleCommandDetails(IdleCommandDetails original) {

        super(original);

        this.formId = original.formId;
        this.options = original.options;

        this.amt = original.amt;
        this.cur = original.cur;
        this.op = original.op;

        this.rNum = original.rNum;
        this.trn = original.trn;
        this.param = original.param;
        this.rrn = original.rrn;

        this.hostId = original.hostId;
    }

    @Override
    public IdleCommandDetails copy() {
        // Returns the concrete type, so callers need no cast.
        return new IdleCommandDetails(this);
    }

    @ExportName("FORM_ID")
    @Exposed
    @Getter
    @Setter
    public String formId;

    @ExportName("OPTIONS")
    @Exposed
    @Getter
    @Setter
    public List<Option> options;

    @ExportName("ECR_AMT")
    @Exposed
    @Getter
    @Setter
    public String amt;

    @ExportName("ECR_CUR")
    @Exposed
    @Getter
    @Setter
    public String cur;

    @ExportName("ECR_OP")
    @Exposed
    @Getter
    @Setter
    public String op;

    @ExportName("ECR_RNUM")
    @Exposed
    @Getter
    @Setter
    public String rNum;

    @ExportName("ECR_TRN")
    @Exposed
    @Getter
    @Setter
    public String trn;

    @ExportName("ECR_PARAM")
    @Exposed
    @Getter
    @Setter
    public String param;

    @ExportName("ECR_RRN")
    @Exposed
    @Getter
    @Setter
    public String rrn;

    @ExportName("ECR_HOSTID")
    @Exposed
    @Getter
    @Setter
    public String hostId;

    @Override
    public String toString() {
        // Prints the options list under the label commandOptionList.
        return "IdleCommandDetails(formId=" + getFormId() + ", commandOptionList=" + getOptions() + ", amt=" + getAmt()
                + ", cur=" + getCur() + ", op=" + getOp() + ", rNum=" + getRNum() + ", trn=" + getTrn() + ", param="
                + getParam() + ", rrn=" + getRrn() + ", hostId=" + getHostId() + ")";
    }

}
