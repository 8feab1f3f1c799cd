/*
 * GoOnlineMessageSwitcher subtype that holds result variables, a paper state and a last step, each
 * serialized by Gson under the names shown.
 */
package com.sdk.common.messages.terminal;

import app.receipt2.CommandAction;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import java.util.List;

@Getter
@Setter
@NoArgsConstructor
public class FinishMessage extends GoOnlineMessageSwitcher {
    @Expose
    @SerializedName("VARIABLES")
    private List<CommandAction.SetVar> variables;

    @Expose
    @SerializedName("PAPER_STATE")
    private String paperState;

    @Expose
    @SerializedName("LAST_STEP")
    private String lastStep;


    @Override
    public TerminalMessage copy() {
        return new FinishMessage(this);
    }

    public FinishMessage(FinishMessage finishMessage) {
        super(finishMessage);
        // With a null source, the three fields declared here stay null.
        if (finishMessage == null) return;
        // The list reference is shared rather than duplicated, so adding to the copy's variables
        // also changes the source's list.
        this.variables = finishMessage.variables;
        this.paperState = finishMessage.paperState;
        this.lastStep = finishMessage.lastStep;

    }
}
