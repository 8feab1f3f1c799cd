/*
 * Carries a file name, hash, size and version, all strings, for a software update command. Only
 * getters exist, and copy() builds a new instance through the copy constructor.
 */
package app.command4;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import lombok.Getter;

@Getter
public class UpdateSWCommandDetails extends BaseCommandDetails {

	@Expose
	@SerializedName("FILE")
	private String file;

	@Expose
	@SerializedName("HASH")
	private String hash;

	@Expose
	@SerializedName("SIZE")
	private String size;

	@Expose
	@SerializedName("VERSION")
	private String version;

    @Override
    public BaseCommandDetails copy() {
        return new UpdateSWCommandDetails(this);
    }

    public UpdateSWCommandDetails(UpdateSWCommandDetails commandDetails) {
        super(commandDetails);
        // A null source gives an object with every field null, because the base constructor also
        // returns early on null.
        if (commandDetails == null) {
            return;
        }
        this.file = commandDetails.file;
        this.hash = commandDetails.hash;
        this.size = commandDetails.size;
        this.version = commandDetails.version;
    }

}
