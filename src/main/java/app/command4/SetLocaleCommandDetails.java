/*
 * Carries a locale string for a locale change command, with Lombok getter, setter and toString.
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
public class SetLocaleCommandDetails extends BaseCommandDetails {

	@Expose
	@SerializedName("LOCALE")
	private String locale;

    public SetLocaleCommandDetails() {
    }

    /**
     * Narrows the return type to SetLocaleCommandDetails, so callers of this class get a typed
     * copy without a cast.
     */
    @Override
    public SetLocaleCommandDetails copy() {
        return new SetLocaleCommandDetails(this);
    }

    public SetLocaleCommandDetails(SetLocaleCommandDetails commandDetails) {
        super(commandDetails);
        this.locale = commandDetails.locale;
    }

}
