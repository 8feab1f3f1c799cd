/*
 * Holds the form id, error handling flag, dk, melody, refresh value and selectable options for a
 * form display command. The getters are written by hand, there are no setters, and copy() builds a
 * new instance whose options list is rebuilt.
 */
package app.command4;

import com.sdk.common.entities.Option;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DisplayFormCommandDetails extends BaseCommandDetails {

	/**
	 * formId, ignoreError and dk are final, so only the copy constructor or Gson while parsing
	 * sets them.
	 */
	@Expose
	@SerializedName("FORM_ID")
	private final String formId;

	@Expose
	@SerializedName("IGNORE_ERROR")
	private final String ignoreError;

	@Expose
	@SerializedName("DK")
	private final String dk;

	@Expose
	@SerializedName("MELODY")
	private String melody;

	@Expose
	@SerializedName("REFRESH")
	private String refresh;

	@Expose
	@SerializedName("OPTIONS")
	private List<Option> options;

	public List<Option> getOptions() {return options;}
	public String getDk() {return dk;}
	public String getFormId() {return formId;}
	public String getIgnoreError() {return ignoreError;}
	public String getMelody() {return melody;}
	public String getRefresh() {return refresh;}

	@Override
	public BaseCommandDetails copy() {
	    return new DisplayFormCommandDetails(this);
	}

    public DisplayFormCommandDetails(DisplayFormCommandDetails commandDetails) {
        super(commandDetails);
        this.formId = commandDetails.formId;
        this.ignoreError = commandDetails.ignoreError;
        this.dk = commandDetails.dk;
        this.melody = commandDetails.melody;
        this.refresh = commandDetails.refresh;
        // A null options list stays null; otherwise each Option is rebuilt with Option's copy
        // constructor into a new list, so the copy's list can change without touching the source.
        if (commandDetails.options != null) {
            this.options = new ArrayList<>();
            for (Option opt : commandDetails.options) {
                this.options.add(new Option(opt));
            }
        }
    }

}
