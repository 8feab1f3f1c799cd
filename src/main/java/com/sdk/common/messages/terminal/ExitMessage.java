/*
 * TerminalMessage subtype with no extra fields; copy() relies on the superclass copy constructor
 * alone.
 */
package com.sdk.common.messages.terminal;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ExitMessage extends TerminalMessage {

    public ExitMessage(ExitMessage message) {
        super(message);
    }

    @Override
    public TerminalMessage copy() {
        return new ExitMessage(this);
    }
}
