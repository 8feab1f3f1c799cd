/*
 * Pairs an error code (ERR_CODE) with an EcrMessage (ECR), built either from those two values or
 * by copying another instance for copy().
 */
package app.command4;

import com.sdk.common.entities.EcrMessage;

import lombok.Getter;
import lombok.Setter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EcrResultCommandDetails extends BaseCommandDetails {

    /**
     * The base no-argument constructor is called implicitly here.
     */
    public EcrResultCommandDetails(String errorCode, EcrMessage ecr) {
        this.errCode = errorCode;
        this.ecr = ecr;
    }

    @Override
    public BaseCommandDetails copy() {
        return new EcrResultCommandDetails(this);
    }

    @Setter
    @Getter
    @SerializedName("ECR")
    @Expose
    public EcrMessage ecr;

    @Setter
    @Getter
    @SerializedName("ERR_CODE")
    @Expose
    public String errCode;

    @Override
    public String toString() {
        return "EcrResultCommandDetails(errorCode=" + getErrCode() + ", ecr=" + getEcr() + ")";
    }

    public EcrResultCommandDetails(EcrResultCommandDetails original) {
        super(original);
        // A null original leaves errCode and ecr null instead of throwing, provided the base
        // constructor above accepted the null.
        if (original == null) {
            return;
        }

        this.errCode = original.errCode;
        this.ecr = original.ecr;
    }
}
