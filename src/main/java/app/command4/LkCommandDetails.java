package app.command4;

import lombok.Getter;
import lombok.Setter;
import serialization.Exposed;
import serialization.ExportName;

public class LkCommandDetails extends BaseCommandDetails {

    public LkCommandDetails(LkCommandDetails original) {
        super(original);
        this.lk = original.lk;
    }

    @Override
    public BaseCommandDetails copy() {
        return new LkCommandDetails(this);
    }

    /**
     * Mutable and exported under LK. Since only the copy constructor exists, every instance starts
     * from another one.
     */
    @ExportName("LK")
    @Exposed
    @Getter
    @Setter
    public String lk;
}
