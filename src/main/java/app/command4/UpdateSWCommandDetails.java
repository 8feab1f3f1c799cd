package app.command4;

import app.annotation.Exposed;
import app.annotation.ExportName;
import lombok.Getter;

@Getter
public class UpdateSWCommandDetails extends BaseCommandDetails {

	@Exposed
	@ExportName("FILE")
	private String file;

	@Exposed
	@ExportName("HASH")
	private String hash;

	@Exposed
	@ExportName("SIZE")
	private String size;

	@Exposed
	@ExportName("VERSION")
	private String version;

    @Override
    public BaseCommandDetails copy() {
        return new UpdateSWCommandDetails(this);
    }

    /**
     * Accepts null: super() leaves the inherited fields null and the check below skips the rest,
     * so every field stays null.
     */
    public UpdateSWCommandDetails(UpdateSWCommandDetails commandDetails) {
        super(commandDetails);
        if (commandDetails == null) {
            return;
        }
        this.file = commandDetails.file;
        this.hash = commandDetails.hash;
        this.size = commandDetails.size;
        this.version = commandDetails.version;
    }

}
