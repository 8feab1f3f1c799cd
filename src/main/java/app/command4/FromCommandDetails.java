package app.command4;

import app.annotation.Exposed;
import app.annotation.ExportName;

public class FromCommandDetails extends BaseCommandDetails {

	@Exposed
	@ExportName("FROM")
	private String from;

    @Override
    public BaseCommandDetails copy() {
        return new FromCommandDetails(this);
    }

    /**
     * A null source yields an instance with every inherited field null.
     */
    public FromCommandDetails(FromCommandDetails commandDetails) {
        super(commandDetails);
    }

}
