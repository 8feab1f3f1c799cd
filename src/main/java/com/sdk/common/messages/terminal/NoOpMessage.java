/*
 * TerminalMessage subtype carrying a list of variables to set, which Gson serializes as SET_VARS.
 */
package com.sdk.common.messages.terminal;

import app.receipt2.CommandAction;
import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import java.util.List;

@Getter
@Setter
@ToString
@NoArgsConstructor
public class NoOpMessage extends TerminalMessage
{
    @Expose
    @SerializedName("SET_VARS")
    private List<CommandAction.SetVar> setVars;

    @Override
    public TerminalMessage copy() {
        return new NoOpMessage(this);
    }

    public NoOpMessage(NoOpMessage message) {
        super(message);
        // With a null source, setVars stays null; otherwise the list reference is shared, so the
        // copy and the source see the same list.
        if (message == null) return;
        this.setVars = message.setVars;
    }
}
