package app.command4;

import lombok.Getter;
import lombok.Setter;
import serialization.Exposed;
import serialization.ExportName;

public class ScanCodeCommandDetails extends BaseCommandDetails {

    /**
     * Leaves dk, message and secure null until they are set.
     */
    public ScanCodeCommandDetails() {

    }

    public ScanCodeCommandDetails(ScanCodeCommandDetails original) {
        super(original);

        this.message = original.message;
        this.secure = original.secure;
        this.dk = original.dk;
    }

    /**
     * Returns the concrete type. All three fields are Strings, so nothing mutable is shared with
     * the original.
     */
    @Override
    public ScanCodeCommandDetails copy() {
        return new ScanCodeCommandDetails(this);
    }

    @Setter
    @Getter
    @ExportName("DK")
    @Exposed
    public String dk;

    @Setter
    @Getter
    @ExportName("MESSAGE")
    @Exposed
    public String message;

    @Setter
    @Getter
    @ExportName("SECURE")
    @Exposed
    public String secure;

    @Override
    public String toString() {
        return "ScanCodeCommandDetails(message=" + getMessage() + ", secure=" + getSecure() + ", dk=" + getDk() + ")";
    }
}
