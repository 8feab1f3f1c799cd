/*
 * Holds mutable DK, MESSAGE and SECURE strings; an empty constructor creates a blank instance, and
 * copy() returns the concrete type via the copy constructor.
 */
package app.command4;

import lombok.Getter;
import lombok.Setter;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ScanCodeCommandDetails extends BaseCommandDetails {

    /**
     * Leaves all three fields null until the setters fill them.
     */
    public ScanCodeCommandDetails() {

    }

    public ScanCodeCommandDetails(ScanCodeCommandDetails original) {
        super(original);

        this.message = original.message;
        this.secure = original.secure;
        this.dk = original.dk;
    }

    @Override
    public ScanCodeCommandDetails copy() {
        return new ScanCodeCommandDetails(this);
    }

    @Setter
    @Getter
    @SerializedName("DK")
    @Expose
    public String dk;

    @Setter
    @Getter
    @SerializedName("MESSAGE")
    @Expose
    public String message;

    /**
     * SECURE is a string, so any meaning given to its value is decided outside this class.
     */
    @Setter
    @Getter
    @SerializedName("SECURE")
    @Expose
    public String secure;

    @Override
    public String toString() {
        return "ScanCodeCommandDetails(message=" + getMessage() + ", secure=" + getSecure() + ", dk=" + getDk() + ")";
    }
}
