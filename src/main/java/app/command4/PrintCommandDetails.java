package app.command4;

import app.annotation.Exposed;
import app.annotation.ExportName;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
public class PrintCommandDetails extends BaseCommandDetails {

    @Exposed
    @ExportName("COPIES")
    private final String copies;

    @Exposed
    @ExportName("RECEIPT")
    private String receipt;

    @Override
    public BaseCommandDetails copy() {
        return new PrintCommandDetails(this);
    }

    public PrintCommandDetails(PrintCommandDetails commandDetails) {
        super(commandDetails);
        this.copies = commandDetails.copies;
        this.receipt = commandDetails.receipt;
    }

}
