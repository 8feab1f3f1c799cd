/*
 * Carries five final key strings, MMAC, MPIN, SMAC, SPIN and DK, exported under those JSON keys;
 * the copy constructor is the only constructor, and copy() uses it.
 */
package app.command4;

import lombok.Getter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoadKeysCommandDetails extends BaseCommandDetails {

    public LoadKeysCommandDetails(LoadKeysCommandDetails original) {
        super(original);
        // All five fields are final, so this constructor must assign each of them exactly once; a
        // new final field added without a matching line here will not compile.
        this.mmac = original.mmac;
        this.mpin = original.mpin;
        this.smac = original.smac;
        this.spin = original.spin;
        this.dk = original.dk;
    }

    @Override
    public BaseCommandDetails copy() {
        return new LoadKeysCommandDetails(this);
    }

    @SerializedName("MMAC")
    @Getter
    @Expose
    public final String mmac;

    @SerializedName("MPIN")
    @Getter
    @Expose
    public final String mpin;

    @SerializedName("SMAC")
    @Getter
    @Expose
    public final String smac;

    @SerializedName("SPIN")
    @Getter
    @Expose
    public final String spin;

    @SerializedName("DK")
    @Getter
    @Expose
    public final String dk;

    @Override
    public String toString() {
        return "LoadKeysCommandDetails(MMAC=" + getMmac() + ", MPIN=" + getMpin() + ", SMAC=" + getSmac() + ", SPIN="
                + getSpin() + ", DK=" + getDk() + ")";
    }
}
