/*
 * Carries a supplier and its list of update records, with Lombok getters and setters. copy()
 * builds a new instance through the copy constructor.
 */
package app.command4;

import app.receipt2.UpdateRecord;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Setter
@Getter
public class SupplierListsCommandDetails extends BaseCommandDetails {

	@Expose
	@SerializedName("SUPPLIER")
	private String supplier;

	@Expose
	@SerializedName("LISTS")
	private List<UpdateRecord> lists;

    public SupplierListsCommandDetails() {
    }

    @Override
    public BaseCommandDetails copy() {
        return new SupplierListsCommandDetails(this);
    }

    /**
     * The lists reference is shared with the source, so changes to the list through either object
     * show on both.
     */
    public SupplierListsCommandDetails(SupplierListsCommandDetails commandDetails) {
        super(commandDetails);
        this.supplier = commandDetails.supplier;
        this.lists = commandDetails.lists;
    }

}
