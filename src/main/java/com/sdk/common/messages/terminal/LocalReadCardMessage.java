/*
 * Extends ReadCardMessage with a PAN hash and turns the card data into result variables that
 * include a success flag.
 */
package com.sdk.common.messages.terminal;

import app.receipt2.CommandAction;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import java.util.List;

@NoArgsConstructor
@Getter
@Setter
public class LocalReadCardMessage extends ReadCardMessage {

    private String panHash;

    /**
     * Starts from the new list the parent builds on each call, so appending here does not affect
     * other callers. If panHash is set it adds PAN_HASH, PAN_MASKED and SUCCESS=true; otherwise it
     * adds only SUCCESS=false. ARIA_ERR_CODE is added in both cases. Example: with AID and panHash
     * set, the list is RC_AID, PAN_HASH, PAN_MASKED, SUCCESS, ARIA_ERR_CODE.
     */
    public List<CommandAction.SetVar> getResultVars(){
        List<CommandAction.SetVar> readCardMessageSetVars = getReadCardMessageSetVars();
        if (getPanHash() != null) {
            readCardMessageSetVars.add(new CommandAction.SetVar("PAN_HASH", getPanHash()));
            readCardMessageSetVars.add(new CommandAction.SetVar("PAN_MASKED", getPanMasked()));
            readCardMessageSetVars.add(new CommandAction.SetVar("SUCCESS", "true"));
        } else
            readCardMessageSetVars.add(new CommandAction.SetVar("SUCCESS", "false"));
        readCardMessageSetVars.add(new CommandAction.SetVar("ARIA_ERR_CODE", getErrorCode()));

        return readCardMessageSetVars;
    }

    /**
     * Overload resolution picks the LocalReadCardMessage constructor, so panHash is copied as
     * well.
     */
    @Override
    public TerminalMessage copy() {
        return new LocalReadCardMessage(this);
    }

    @Override
    public String toString() {
        return "RZDLocalReadCardMessage(panHash=" + getPanHash() + ")";
    }

    /**
     * Copies only the card fields; panHash stays null, so getResultVars reports SUCCESS=false.
     */
    public LocalReadCardMessage(ReadCardMessage message) {
        super(message);
    }

    public LocalReadCardMessage(LocalReadCardMessage message) {
        super(message);
        if (message == null) return;
        this.panHash = message.panHash;
    }

}
