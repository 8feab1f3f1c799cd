package app.command4;

import app.annotation.Exposed;
import app.annotation.ExportName;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
public class SetLocaleCommandDetails extends BaseCommandDetails {

	@Exposed
	@ExportName("LOCALE")
	private String locale;

    public SetLocaleCommandDetails() {
    }

    @Override
    public SetLocaleCommandDetails copy() {
        return new SetLocaleCommandDetails(this);
    }

    public SetLocaleCommandDetails(SetLocaleCommandDetails commandDetails) {
        super(commandDetails);
        this.locale = commandDetails.locale;
    }

}
