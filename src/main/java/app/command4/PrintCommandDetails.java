/*
 * Carries a copies count and a receipt body, both as strings, for a print command. Lombok
 * generates toString, getters for both fields and a setter only for receipt, because copies is
 * final.
 */
package app.command4;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
public class PrintCommandDetails extends BaseCommandDetails {

    @Expose
    @SerializedName("COPIES")
    private final String copies;

    @Expose
    @SerializedName("RECEIPT")
    private String receipt;

    @Override
    public BaseCommandDetails copy() {
        return new PrintCommandDetails(this);
    }

    /**
     * Both strings are copied by reference; the source is read directly, so it needs a non-null
     * source.
     */
    public PrintCommandDetails(PrintCommandDetails commandDetails) {
        super(commandDetails);
        this.copies = commandDetails.copies;
        this.receipt = commandDetails.receipt;
    }

}
