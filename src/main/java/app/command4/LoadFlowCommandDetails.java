/*
 * Adds no state to BaseFlowCommandDetails; newCopy() returns the concrete type through the copy
 * constructor, and toString always prints the fixed text LoadFlowCommandDetails().
 */
package app.command4;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class LoadFlowCommandDetails extends BaseFlowCommandDetails {

    public LoadFlowCommandDetails(LoadFlowCommandDetails original) {
        super(original);
    }

    @Override
    public LoadFlowCommandDetails newCopy() {
        return new LoadFlowCommandDetails(this);
    }

    @Override
    public String toString() {
        return "LoadFlowCommandDetails()";
    }
}
