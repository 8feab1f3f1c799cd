/*
 * copy() returns IdleCommandDetails directly and goes through the copy constructor, which carries
 * all ten fields; toString lists them through the Lombok getters.
 */
package app.command4;

import com.sdk.common.entities.Option;
import lombok.Getter;
import lombok.Setter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds a form id, options and the ECR_* values. Every field is public and mutable, and each is
 * exported under its SerializedName key.
 */
public class IdleCommandDetails extends BaseCommandDetails {

    public IdleCommandDetails(IdleCommandDetails original) {

        super(original);

        this.formId = original.formId;
        // options is copied by reference, so the copy and the original share one List; adding or
        // removing options through either changes both, though setOptions on one side does not
        // affect the other.
        this.options = original.options;

        // The ECR_* values are strings copied as they are; no amount or currency parsing happens
        // here.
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
        return new IdleCommandDetails(this);
    }

    @SerializedName("FORM_ID")
    @Expose
    @Getter
    @Setter
    public String formId;

    @SerializedName("OPTIONS")
    @Expose
    @Getter
    @Setter
    public List<Option> options;

    @SerializedName("ECR_AMT")
    @Expose
    @Getter
    @Setter
    public String amt;

    @SerializedName("ECR_CUR")
    @Expose
    @Getter
    @Setter
    public String cur;

    @SerializedName("ECR_OP")
    @Expose
    @Getter
    @Setter
    public String op;

    /**
     * Lombok derives the getter name getRNum from rNum, and toString calls that getter.
     */
    @SerializedName("ECR_RNUM")
    @Expose
    @Getter
    @Setter
    public String rNum;

    @SerializedName("ECR_TRN")
    @Expose
    @Getter
    @Setter
    public String trn;

    @SerializedName("ECR_PARAM")
    @Expose
    @Getter
    @Setter
    public String param;

    @SerializedName("ECR_RRN")
    @Expose
    @Getter
    @Setter
    public String rrn;

    @SerializedName("ECR_HOSTID")
    @Expose
    @Getter
    @Setter
    public String hostId;

    @Override
    public String toString() {
        // The label commandOptionList differs from both the JSON key OPTIONS and the field name
        // options, so log output and serialized JSON use different names.
        return "IdleCommandDetails(formId=" + getFormId() + ", commandOptionList=" + getOptions() + ", amt=" + getAmt()
                + ", cur=" + getCur() + ", op=" + getOp() + ", rNum=" + getRNum() + ", trn=" + getTrn() + ", param="
                + getParam() + ", rrn=" + getRrn() + ", hostId=" + getHostId() + ")";
    }

}
