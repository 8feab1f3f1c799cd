/*
 * TerminalMessage subtype whose copy constructor copies four inherited fields directly instead of
 * calling a superclass copy constructor.
 */
package com.sdk.common.messages.terminal;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ResetMessage extends TerminalMessage {

    @Override
    public TerminalMessage copy() {
        return new ResetMessage(this);
    }

    public ResetMessage(ResetMessage resetMessage) {
        // A null source yields a message built only by the no-argument superclass constructor.
        if(resetMessage == null){
            return;
        }
        this.commandId = resetMessage.commandId;
        this.errorCode = resetMessage.errorCode;
        this.MAC = resetMessage.MAC;
        this.terminalSN = resetMessage.terminalSN;
    }
}
