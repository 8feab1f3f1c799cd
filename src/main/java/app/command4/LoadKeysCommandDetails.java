package app.command4;

import lombok.Getter;
import serialization.Exposed;
import serialization.ExportName;

/**
 * All five values are final and come only from another instance, through the copy constructor.
 */
public class LoadKeysCommandDetails extends BaseCommandDetails {

    public LoadKeysCommandDetails(LoadKeysCommandDetails original) {
        super(original);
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

    @ExportName("MMAC")
    @Getter
    @Exposed
    public final String mmac;

    @ExportName("MPIN")
    @Getter
    @Exposed
    public final String mpin;

    @ExportName("SMAC")
    @Getter
    @Exposed
    public final String smac;

    @ExportName("SPIN")
    @Getter
    @Exposed
    public final String spin;

    @ExportName("DK")
    @Getter
    @Exposed
    public final String dk;

    @Override
    public String toString() {
        // The labels use the export names (MMAC, MPIN, SMAC, SPIN, DK) rather than the field
        // names.
        return "LoadKeysCommandDetails(MMAC=" + getMmac() + ", MPIN=" + getMpin() + ", SMAC=" + getSmac() + ", SPIN="
                + getSpin() + ", DK=" + getDk() + ")";
    }
}
