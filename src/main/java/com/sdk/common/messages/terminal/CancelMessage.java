/*
 * Field-less TerminalMessage subtype; copy() returns a new CancelMessage built by the superclass
 * copy constructor.
 */
package com.sdk.common.messages.terminal;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class CancelMessage extends TerminalMessage {
    public CancelMessage(CancelMessage message) {
        super(message);
    }

    @Override
    public TerminalMessage copy() {
        return new CancelMessage(this);
    }
}
