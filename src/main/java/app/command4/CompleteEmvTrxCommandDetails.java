package app.command4;

import lombok.Getter;
import lombok.Setter;
import serialization.Exposed;
import serialization.ExportName;

/**
 * Values for completing an EMV transaction. Every field is a mutable, exported String with a
 * setter.
 */
public class CompleteEmvTrxCommandDetails extends BaseCommandDetails {

    public CompleteEmvTrxCommandDetails(CompleteEmvTrxCommandDetails original) {
        // All fields are Strings, so the copy holds the same values without sharing any mutable
        // object.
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

    @ExportName("CID2")
    @Getter
    @Exposed
    @Setter
    public String cid2;

    @ExportName("RC")
    @Getter
    @Exposed
    @Setter
    public String rc;

    @ExportName("IAD")
    @Getter
    @Exposed
    @Setter
    public String iad;

    @ExportName("AUTH_CODE")
    @Getter
    @Exposed
    @Setter
    public String authCode;

    @ExportName("SCR")
    @Getter
    @Exposed
    @Setter
    public String scr;

    @ExportName("DK")
    @Getter
    @Exposed
    @Setter
    public String dk;

    @Override
    public String toString() {
        // The labels follow the export names for CID2, RC, IAD and SCR, but not for authCode and
        // dk.
        return "CompleteEmvTrxCommandDetails(CID2=" + getCid2() + ", RC=" + getRc() + ", IAD=" + getIad()
                + ", authCode=" + getAuthCode() + ", SCR=" + getScr() + ", dk=" + getDk() + ")";
    }
}
