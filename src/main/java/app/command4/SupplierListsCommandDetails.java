package app.command4;

import app.receipt2.UpdateRecord;

import app.annotation.Exposed;
import app.annotation.ExportName;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Setter
@Getter
public class SupplierListsCommandDetails extends BaseCommandDetails {

	@Exposed
	@ExportName("SUPPLIER")
	private String supplier;

	@Exposed
	@ExportName("LISTS")
	private List<UpdateRecord> lists;

    /**
     * Leaves supplier, lists and the inherited fields null until set through the Lombok setters.
     */
    public SupplierListsCommandDetails() {
    }

    @Override
    public BaseCommandDetails copy() {
        return new SupplierListsCommandDetails(this);
    }

    public SupplierListsCommandDetails(SupplierListsCommandDetails commandDetails) {
        super(commandDetails);
    }

}
