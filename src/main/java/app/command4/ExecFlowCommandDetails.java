/*
 * Concrete flow command details with no fields of its own; newCopy builds the copy through the
 * base flow copy constructor, and fromFlowDb parses stored flows into this type.
 */
package app.command4;

import lombok.ToString;

@ToString
public class ExecFlowCommandDetails extends BaseFlowCommandDetails {

    public ExecFlowCommandDetails() {
    }

    @Override
    public ExecFlowCommandDetails newCopy() {
        return new ExecFlowCommandDetails(this);
    }

    public ExecFlowCommandDetails(ExecFlowCommandDetails commandDetails) {
        super(commandDetails);
    }

}
