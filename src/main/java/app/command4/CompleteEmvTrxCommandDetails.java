/*
 * Holds six mutable EMV completion values (CID2, RC, IAD, AUTH_CODE, SCR, DK), each read and
 * written as a JSON string under its SerializedName key. copy() rebuilds the object through the
 * copy constructor, and toString prints every field through its Lombok getter.
 */
package app.command4;

import lombok.Getter;
import lombok.Setter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CompleteEmvTrxCommandDetails extends BaseCommandDetails {

    public CompleteEmvTrxCommandDetails(CompleteEmvTrxCommandDetails original) {
        // Copies every declared field by reference after passing original to the base constructor;
        // a field added later must also be added here, or copies will leave it null.
        super(original);
        this.cid2 = original.cid2;
        this.rc = original.rc;
        this.iad = original.iad;
        this.authCode = original.authCode;

        this.scr = original.scr;

        this.dk = original.dk;
    }

    @Override
    public BaseCommandDetails copy() {
        return new CompleteEmvTrxCommandDetails(this);
    }

    @SerializedName("CID2")
    @Getter
    @Expose
    @Setter
    public String cid2;

    @SerializedName("RC")
    @Getter
    @Expose
    @Setter
    public String rc;

    @SerializedName("IAD")
    @Getter
    @Expose
    @Setter
    public String iad;

    @SerializedName("AUTH_CODE")
    @Getter
    @Expose
    @Setter
    public String authCode;

    @SerializedName("SCR")
    @Getter
    @Expose
    @Setter
    public String scr;

    @SerializedName("DK")
    @Getter
    @Expose
    @Setter
    public String dk;

    @Override
    public String toString() {
        return "CompleteEmvTrxCommandDetails(CID2=" + getCid2() + ", RC=" + getRc() + ", IAD=" + getIad()
                + ", authCode=" + getAuthCode() + ", SCR=" + getScr() + ", dk=" + getDk() + ")";
    }
}
