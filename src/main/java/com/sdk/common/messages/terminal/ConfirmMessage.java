/*
 * Adds nothing to TerminalMessage except its type; both copy() and the copy constructor pass the
 * source straight to super.
 */
package com.sdk.common.messages.terminal;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ConfirmMessage extends TerminalMessage {

    public ConfirmMessage(ConfirmMessage message) {
        super(message);
    }

    @Override
    public TerminalMessage copy() {
        return new ConfirmMessage(this);
    }
}
